/*
 * On run, dispatches one gesture code: 0 always calls onInteraction, and any other code does
 * nothing unless getGestureControls is true, in which case 1 calls next and every other code calls
 * previous.
 */
package app.controls;

/**
 * Posted to the UI thread by ControlsFragment for the visualizer's gestures: 0 a tap, 1 a swipe
 * to the left, 2 a swipe to the right. A tap shows the controls; with gesture controls on, a swipe
 * to the left skips to the next track and one to the right goes back to the previous.
 */
public final class ControlsCommand implements Runnable {
    public final ControlsFragment fragment;
    public final int command;

    public ControlsCommand(final ControlsFragment fragment, final int command) {
        this.fragment = fragment;
        this.command = command;
    }

    @Override
    public void run() {
        if (command == 0) {
            fragment.onInteraction();
        } else if (fragment.getGestureControls()) {
            if (command == 1) {
                fragment.getPlaybackController().next();
            } else {
                fragment.getPlaybackController().previous();
            }
        }
    }
}
