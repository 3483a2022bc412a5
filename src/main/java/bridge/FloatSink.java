/*
 * Flushable Sink that also accepts boxed Float values directly.
 */
package bridge;

public interface FloatSink<V> extends Sink<V>, Flushable {
    void accept(Float value);
}
