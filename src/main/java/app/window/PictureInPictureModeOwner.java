package app.window;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

/**
 * Something on which Picture-in-Picture mode change listeners can be registered.
 */
public interface PictureInPictureModeOwner {

	/** Registers a listener for PiP mode changes. */
	void	addOnPictureInPictureModeChangedListener	(Consumer<PictureInPictureModeChangedInfo> listener);
	/** Unregister a PiP mode-change listener. */
	void	removeOnPictureInPictureModeChangedListener	(Consumer<PictureInPictureModeChangedInfo> listener);
}
