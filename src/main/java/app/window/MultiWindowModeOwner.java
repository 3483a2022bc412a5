package app.window;

import util.pool.Consumer;

/**
 * Something on which multi-window mode change listeners can be registered.
 */
public interface MultiWindowModeOwner {
	/** Register a multi-window mode listener. */
	void addOnMultiWindowModeChangedListener(Consumer<ColorSet> listener);
	/** Unregister a multi-window mode listener. */
	void removeOnMultiWindowModeChangedListener(Consumer<ColorSet> listener);
}
