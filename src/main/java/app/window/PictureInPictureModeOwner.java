package app.window;

import util.pool.Consumer;

/**
 * Something on which Picture-in-Picture mode change listeners can be registered.
 */
public interface PictureInPictureModeOwner {

	/** Registers a listener for PiP mode changes. */
	void	addOnPictureInPictureModeChangedListener	(Consumer<PictureInPictureInfo> listener);
	/** Unregister a PiP mode-change listener. */
	void	removeOnPictureInPictureModeChangedListener	(Consumer<PictureInPictureInfo> listener);
}
