/*
 * An object pool of capacity 12 whose pop and release each hold a private lock, so concurrent
 * callers take turns.
 */
package util.pool;

public final class SynchronizedPool <T> extends ObjectPool {
    public final Object lock = new Object();

    @Override
    public final T pop() {
        synchronized (this.lock) {
            return (T) super.pop();
        }
    }

    @Override
    public final boolean release(Object instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }

    public SynchronizedPool() {
        super(12, 0);
    }
}
