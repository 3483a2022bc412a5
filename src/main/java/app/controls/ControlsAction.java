/*
 * On run, sets the wallpaper's keep-awake flag from the action code and the fragment's capture
 * state: action 1 always gives true, while 0, 2 or any other code gives true only when isCapturing
 * is false.
 */
package app.controls;

/**
 * Posted to the UI thread by ControlsFragment when it pauses (0), and when the visualizer hears
 * sound come (1) or go silent (2): the screen is kept awake while sound plays, and always while no
 * audio is captured.
 */
public final class ControlsAction implements Runnable {
    public final ControlsFragment fragment;
    public final int action;

    public ControlsAction(final ControlsFragment fragment, final int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        fragment.getLiveWallpaper().setKeepAwake(action == 1 || !fragment.isCapturing());
    }
}
