/*
 * Abstract ApplicationListener that forwards resize to the visualizer and renders each frame with
 * a fixed offset of 0.5, 0.5. Its constructor builds the VisualizerListener field. On attach, that
 * listener adds a GestureDetector to the visualizer's input multiplexer, which turns a double tap
 * into state 2 for the wallpaper listener. Preference changes are accepted and ignored here.
 */
package app.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.input.GestureDetector;

import app.LifecycleHost;
import app.theme.palette.Visualizer;
import wallpaper.LiveWallpaperListener;

/**
 * The libGDX listener around a Visualizer: sizes and frames go to it, and once it is created a
 * double tap on the view reaches the wallpaper listener as state 2. Subclasses handle create,
 * pause, resume and dispose.
 */
public abstract class BaseController implements ApplicationListener, SharedPreferences.OnSharedPreferenceChangeListener, LifecycleHost {
    public final Visualizer visualizer;
    public final Context context;
    public final SharedPreferences preferences;
    public final VisualizerListener listener;

    public BaseController(final Visualizer visualizer, final Context context, final SharedPreferences preferences, final LiveWallpaperListener wallpaperListener) {
        this.visualizer = visualizer;
        this.context = context;
        this.preferences = preferences;
        // Ahead of the visualizer's own input, which it adds on its first frame; taps go on to it.
        this.listener = created -> created.inputMultiplexer.addProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {
            @Override
            public boolean tap(float x, float y, int count, int button) {
                // count is the number of taps in the sequence, so a triple tap does not report
                // state 2.
                if (count == 2) {
                    wallpaperListener.onStateChanged(2);
                }
                // Returning false leaves the tap unconsumed, so processors after this one in the
                // multiplexer still receive it.
                return false;
            }
        }));
    }

    @Override
    public void resize(final int width, final int height) {
        this.visualizer.resize(width, height);
    }

    /** The full-screen view has no wallpaper offset: the scenes are drawn centred. */
    @Override
    public void render() {
        this.visualizer.update(0.5f, 0.5f);
    }

    /** Settings reach the visualizer through its host, which resets it on each change. */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
    }
}
