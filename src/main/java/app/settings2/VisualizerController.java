/*
 * Drives a LifecycleRegistry from libGDX's create, pause, resume and dispose. Each call first
 * forwards to the visualizer and then posts the registry change to the main looper, since a
 * LifecycleRegistry must be changed on the main thread. create also hands the visualizer to
 * BaseController's listener, and dispose stops preference callbacks before posting DESTROYED.
 */
package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.controls.ControlsFragment.WallpaperStateListener;
import app.engine.BaseController;
import app.engine.VisualizerListener;
import app.theme.palette.Visualizer;

/**
 * A LifecycleOwner whose registry follows the visualizer's create, pause, resume and dispose
 * calls. These methods post registry changes to the main looper, so they can be called from
 * another thread.
 */
public final class VisualizerController extends BaseController implements LifecycleOwner {
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * One handler on the main looper runs its posts in order, so the registry sees states in the
     * order the libGDX calls arrived.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VisualizerController(final Visualizer visualizer, final Context context, final SharedPreferences sharedPreferences, final WallpaperStateListener wallpaperStateListener) {
        super(visualizer, context, sharedPreferences, wallpaperStateListener);
    }

    @Override
    public final Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    @Override
    public final void create() {
        this.visualizer.create();
        final VisualizerListener listener = this.listener;
        if (listener != null) {
            listener.attach(this.visualizer);
        }
        // Posted, not run inline, so it runs on the main thread after the visualizer is created
        // and the listener is attached.
        this.mainHandler.post(new LifecycleStateRunnable(this, 0));
    }

    @Override
    public final void dispose() {
        this.visualizer.dispose();
        // Stops receiving preference changes. A null preferences field is skipped.
        final SharedPreferences preferences = this.preferences;
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        // Posted like the others, so it lands after any state change still queued from an earlier
        // pause or resume.
        this.mainHandler.post(() -> this.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED));
    }

    @Override
    public final void pause() {
        this.visualizer.onPause();
        // A pause moves the registry back to CREATED, not STARTED, after the visualizer has
        // paused.
        this.mainHandler.post(new LifecycleStateRunnable(this, 0));
    }

    @Override
    public final void resume() {
        this.visualizer.onResume();
        // The only call here that posts code 1; create and pause both post 0.
        this.mainHandler.post(new LifecycleStateRunnable(this, 1));
    }
}
