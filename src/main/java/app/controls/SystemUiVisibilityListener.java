/*
 * Calls the fragment's onInteraction on each visibility change whose flags have
 * SYSTEM_UI_FLAG_FULLSCREEN cleared; a change that keeps that flag set does nothing.
 */
package app.controls;

import android.view.View;

/** When the user brings the system bars back, the controls show with them. */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final ControlsFragment fragment;

    public SystemUiVisibilityListener(final ControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSystemUiVisibilityChange(final int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            fragment.onInteraction();
        }
    }
}
