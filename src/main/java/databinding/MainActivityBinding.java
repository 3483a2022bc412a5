/*
 * Holds the controls fragment's root, the controls row with its background view, and the seven
 * image buttons from externalMusicButton to toggleMicButton. Every field is final and only the
 * constructor fills it. All seven buttons share one type, so a swapped constructor argument still
 * compiles and binds the wrong button. Keep the parameter order matched to the field order.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** The views of main_activity that the controls fragment keeps (what view binding generates). */
public final class MainActivityBinding {
    /**
     * Private, unlike the other fields; callers reach it through getRoot.
     */
    private final FrameLayout rootView;
    public final LinearLayout controls;
    public final View controlsBackground;
    public final ImageButton externalMusicButton;
    public final ImageButton lastTrackButton;
    public final ImageButton nextTrackButton;
    public final ImageButton playToggleButton;
    public final ImageButton settingsButton;
    public final ImageButton toggleMetaButton;
    public final ImageButton toggleMicButton;

    /**
     * The ten views arrive in field order, and none of them is checked for null here.
     */
    public MainActivityBinding(FrameLayout rootView, LinearLayout controls, View controlsBackground,
            ImageButton externalMusicButton, ImageButton lastTrackButton, ImageButton nextTrackButton,
            ImageButton playToggleButton, ImageButton settingsButton, ImageButton toggleMetaButton,
            ImageButton toggleMicButton) {
        this.rootView = rootView;
        this.controls = controls;
        this.controlsBackground = controlsBackground;
        this.externalMusicButton = externalMusicButton;
        this.lastTrackButton = lastTrackButton;
        this.nextTrackButton = nextTrackButton;
        this.playToggleButton = playToggleButton;
        this.settingsButton = settingsButton;
        this.toggleMetaButton = toggleMetaButton;
        this.toggleMicButton = toggleMicButton;
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
