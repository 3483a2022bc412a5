package ui.compat;

/**
 * A {@link Runnable} that calls {@link ResourceLoader.Dispatcher#dispatch(int)} with a fixed value.
 */
public final class IndexedRunnable implements Runnable {
    public final ResourceLoader.Dispatcher owner;
    public final int index;

    /**
     * Pairs a dispatcher with one fixed index so its dispatch method can be posted wherever a
     * plain Runnable is expected.
     */
    public IndexedRunnable(ResourceLoader.Dispatcher owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        owner.dispatch(index);
    }
}
