/*
 * Wraps one run of FullScreenLWP. The constructor takes the activity through setup, finds the
 * controls fragment in the content container and the shadow of its libGDX view. frames() then
 * draws by hand while advancing the main looper in step. The static own() and pick() prepare
 * purchases and preferences and belong before a Launcher is built. hear() swaps the visualizer's
 * audio in place, and leave() puts it back before finishing and destroying the activity.
 */
package app.controls;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.tordevan.audioglowfs.FullScreenLWP;
import com.tordevan.audioglowfs.R;
import com.tordevan.evtarel.IAPActivity;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.theme.palette.BaseRenderer.RenderStyle;
import app.theme.palette.Settings2;
import app.theme.palette.Visualizer;
import billing.BillingRepository;
import billing.PlayBillingStandIn;
import iap.Pack;
import standin.ShadowGdxSurfaceView;

/** The launcher as a user starts it, its libGDX view on the GPU stand-in (tests and Start). */
public final class Launcher {
    /**
     * Kept public so tests can pause and resume the activity to make it re-read settings.
     */
    public final ActivityController<FullScreenLWP> controller;
    public final FullScreenLWP activity;
    public final ControlsFragment fragment;
    /**
     * The shadow through which frames() draws, since no real GL thread runs.
     */
    private final ShadowGdxSurfaceView view;
    /** The audio the visualizer heard before hear(), given back on leave() to be released. */
    private audio.Visualizer sources;

    public Launcher() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(FullScreenLWP.class).setup();
        activity = controller.get();
        // The controls fragment is looked up in the content container, so the activity must add it
        // there.
        fragment = (ControlsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The cast fails unless ShadowGdxSurfaceView is the active shadow for the view's class.
        view = Shadow.extract(glView());
    }

    /** The pack bought: a test's own purchase in the billing stand-in, seen as the purchase screen opens. */
    public static void own(Pack pack) throws JSONException, ReflectiveOperationException {
        // the view-model factory keeps the application that it first saw, an earlier test's
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Clearing the static lets the next request build a factory for the current application.
        factory.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        ((PlayBillingStandIn) BillingRepository.Companion.getInstance(app).billingClient).recordPurchase(pack.sku);
        Robolectric.buildActivity(IAPActivity.class).setup();
        // Lets the purchase screen's billing callbacks finish before the caller builds a Launcher.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Only this style in the rotation, as the settings leave it. */
    public static void pick(RenderStyle style) {
        // Indexed by RenderStyle ordinal. The second style has no rotation key and is marked -1
        // and skipped, and an enum with more than seven constants would index past the end.
        int[] keys = {R.string.key_eqbars_in_rotation, -1, R.string.key_retrogeo_in_rotation, R.string.key_aurora_in_rotation,
                R.string.key_strings_in_rotation, R.string.key_ether_in_rotation, R.string.key_phosphor_in_rotation};
        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (RenderStyle each : RenderStyle.values()) {
            // Every keyed style is written, true only for the chosen one, so styles left on by
            // earlier settings are turned off.
            if (keys[each.ordinal()] != -1) edit.putBoolean(app.getString(keys[each.ordinal()]), each == style);
        }
        edit.commit();
        // Restarts the rotation at its first enabled style.
        Settings2.styleIndex = 0;
    }

    public View glView() {
        return ((AndroidGraphics) fragment.getGraphics()).getView();
    }

    /** Frames 1/60 s apart on a 720x1280 screen, with the main looper keeping pace. */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Draws at a fixed 720x1280 frame size.
            view.drawFrame(720, 1280);
            // 16 ms of looper time per frame, so 60 frames advance 0.96 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public Visualizer visualizer() {
        // glowRenderer is a private field of the fragment, read by reflection.
        return ReflectionHelpers.getField(fragment, "glowRenderer");
    }

    /** The visualizer hears this audio instead of its sources until leave(). */
    public void hear(audio.Visualizer audio) {
        // The original source is saved here so leave() can restore it.
        sources = visualizer().audioAnalysis;
        visualizer().audioAnalysis = audio;
    }

    /** The user leaves: the visualizer is disposed and the audio released. */
    public void leave() {
        // Restored first, so the visualizer's own sources are the ones released when it is
        // disposed.
        if (sources != null) visualizer().audioAnalysis = sources;
        // shown, the view has drawn at least one frame
        frames(1);
        activity.finish();
        // Runs pause, stop and destroy in that order; the idle below lets posted teardown work
        // run.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
