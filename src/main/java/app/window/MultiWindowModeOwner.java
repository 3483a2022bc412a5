package app.window;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.util.Consumer;

/**
 * Something on which multi-window mode change listeners can be registered.
 */
public interface MultiWindowModeOwner {
	/** Register a multi-window mode listener. */
	void addOnMultiWindowModeChangedListener(Consumer<MultiWindowModeChangedInfo> listener);
	/** Unregister a multi-window mode listener. */
	void removeOnMultiWindowModeChangedListener(Consumer<MultiWindowModeChangedInfo> listener);
}
