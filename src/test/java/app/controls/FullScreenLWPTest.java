/*
 * Drives the full-screen activity end to end through Launcher. Each test first seeds what it needs
 * (preferences, permissions or installed packages), then calls start(). It then pushes frames,
 * clicks, taps and broadcasts, and checks the visualizer, the sent broadcasts, the started
 * activities and the window flags. The helpers idle the main looper after every action, so
 * handlers posted by a click or broadcast finish before the next assertion. leave() runs after
 * every test and dereferences launcher, so every test must call start().
 */
package app.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.tordevan.audioglowfs.FullScreenLWP;
import com.tordevan.audioglowfs.R;
import com.tordevan.evtarel.core.style.eqbars.EqRenderer;
import com.tordevan.evtarel.core.themeserialization.Theme;
import com.tordevan.evtarel.settings.PrefsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.theme.palette.BaseRenderer;
import iap.Pack;
import app.theme.palette.Settings2;
import app.theme.palette.ThemeColors;
import app.theme.palette.Visualizer;
import audio.visualizer.AudioDelegator;
import audio.visualizer.PlaybackAudioSource;
import device.GeneratedSignal;
import standin.StandInGL;

/** The launcher as a user starts it, with its libGDX view on the GPU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenLWPTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set only by start(); activity and fragment below are copied from it so the helpers need not
     * go through the launcher.
     */
    private Launcher launcher;
    private FullScreenLWP activity;
    private ControlsFragment fragment;

    @Before
    public void sound() {
        // Both values are static, so they are reset before each test instead of relying on
        // defaults; the screen-awake test lowers the amplitude to 0 and back.
        GeneratedSignal.amplitude = 0.5f;
        // the first style in the rotation, whatever an earlier test left
        Settings2.styleIndex = 0;
    }

    @After
    public void leave() {
        launcher.leave();
    }

    private void start() {
        // Tests that need a preference, permission or package in place when the activity starts
        // must set it before this call.
        launcher = new Launcher();
        activity = launcher.activity;
        fragment = launcher.fragment;
    }

    private View glView() {
        return launcher.glView();
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void frames(int count) {
        launcher.frames(count);
    }

    private Visualizer visualizer() {
        return launcher.visualizer();
    }

    private View find(int id) {
        // requireView throws until the fragment has a view, so this only works after start().
        return fragment.requireView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    private void tap(long at) {
        // Down at (360, 640), the centre of Launcher's 720x1280 frame, then up 50 ms later; a
        // frame follows each event so the view consumes it before the next step.
        glView().dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 360, 640, 0));
        frames(1);
        glView().dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 360, 640, 0));
        frames(1);
    }

    private boolean keptAwake() {
        // True while FLAG_KEEP_SCREEN_ON is set on the activity's window.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startsAndDrawsEqBarsFromTheSoundInTheThemesColours() {
        // Granted before start() so capture begins at once and the bars hear the generated signal.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        // 60 frames at Launcher's 16 ms step is 0.96 s of looper time, enough for the bars to
        // rise.
        frames(60);
        EqRenderer eq = (EqRenderer) visualizer().renderer;
        float loudest = 0;
        // Only the loudest bar matters; any bar above 1 shows the sound reached the analysis.
        for (int i = 0; i < eq.bars.length; i++) loudest = Math.max(loudest, eq.bars[i].level);
        assertTrue(loudest > 1f);
        ThemeColors theme = new ThemeColors();
        // palette.size serves as the index of the current theme in palette.items; the expected
        // colours come from applying that same theme to a fresh ThemeColors.
        theme.applyTheme((Theme) ((List<?>) Settings2.palette.items).get(Settings2.palette.size));
        assertEquals(theme.eqBars[3], eq.lifecycle.eqBars[3]);
        // No GL error and no call StandInGL flags as undeclared over the whole run.
        assertEquals(0, Gdx.gl.glGetError());
        assertTrue(StandInGL.of(Gdx.gl20).undeclared.isEmpty());
    }

    @Test
    public void transportButtonsGoOutByTheControlMode() {
        // Set before start(), so the controls are created in this mode.
        prefs.edit().putString(app.getString(R.string.key_control_mode), "headset_legacy").commit();
        start();
        click(R.id.last_track_button);
        click(R.id.play_toggle_button);
        click(R.id.next_track_button);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT};
        // In this mode each button sends two broadcasts, a down then an up, so three buttons give
        // six.
        assertEquals(6, sent.size());
        for (int i = 0; i < 3; i++) {
            // Index 2 * i + 1 is the up event of the i-th button's pair.
            KeyEvent up = sent.get(2 * i + 1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(2 * i + 1).getAction());
            assertEquals(keys[i], up.getKeyCode());
        }
    }

    @Test
    public void theMusicButtonOpensTheChosenAppOrSaysItCannot() {
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Main");
        // The component plus a MAIN/LAUNCHER filter give the package a launch intent that the
        // button can start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        prefs.edit().putString(app.getString(R.string.key_external_app), "org.example.player").commit();
        start();
        click(R.id.external_music_button);
        assertEquals(player, shadowOf(activity).getNextStartedActivity().getComponent());

        // No package by this name is registered, so the same button shows the error toast instead.
        prefs.edit().putString(app.getString(R.string.key_external_app), "org.example.gone").commit();
        click(R.id.external_music_button);
        assertEquals(app.getString(R.string.music_ext_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tracksAfterTheFirstChangeThemeAndStyle() {
        // Turns on the metadata source whose broadcasts this test sends, before the provider
        // starts.
        prefs.edit().putBoolean("com.tordevan.evtarel.metadata.source.HTCMusic", true).commit();
        start();
        frames(2);
        Visualizer visualizer = visualizer();
        // as with a second style in the rotation
        Settings2.enabledStyles = Arrays.asList(BaseRenderer.RenderStyle.EqBars, BaseRenderer.RenderStyle.RetroGeo);
        // The current theme index, to tell whether a track change moved it.
        int theme = Settings2.palette.size;
        app.sendBroadcast(new Intent("com.htc.music.metachanged").putExtra("artist", "Air").putExtra("track", "Alpha"));
        idle();
        // The first track after start changes neither the theme nor the style.
        assertEquals(theme, Settings2.palette.size);
        assertNull(visualizer.transition.mode);
        app.sendBroadcast(new Intent("com.htc.music.metachanged").putExtra("artist", "Air").putExtra("track", "Venus"));
        idle();
        // A second, different track moves the theme and starts a transition to the next style in
        // the rotation.
        assertNotEquals(theme, Settings2.palette.size);
        assertEquals(BaseRenderer.RenderStyle.RetroGeo, visualizer.transition.mode);
    }

    @Test
    public void withBothPacksTheRotationHoldsOnlyStylesInTheBuild() throws Exception {
        // Both purchases are recorded before start(), so the rotation is built with both packs
        // owned.
        Launcher.own(Pack.MICROTONEMS);
        Launcher.own(Pack.PHOSPHOR_AND_ETHER);
        start();
        frames(1);
        // The expected list is in rotation order.
        assertEquals(Arrays.asList(BaseRenderer.RenderStyle.EqBars, BaseRenderer.RenderStyle.RetroGeo,
                BaseRenderer.RenderStyle.Aurora, BaseRenderer.RenderStyle.Phosphor), Settings2.enabledStyles);
    }

    @Test
    public void theSettingsButtonOpensTheSettings() {
        start();
        click(R.id.settings_button);
        assertEquals(PrefsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNowPlayingBroadcastReachesTheTitlesAndTheToggleHidesThem() {
        prefs.edit().putBoolean("com.tordevan.evtarel.metadata.source.HTCMusic", true).commit();
        start();
        frames(2);
        app.sendBroadcast(new Intent("com.htc.music.metachanged").putExtra("artist", "Air").putExtra("track", "Alpha"));
        idle();
        frames(2);
        // The titles are checked as pending values on the displayer, two frames after the
        // broadcast.
        assertEquals("Air", visualizer().metaDataDisplayer.pendingArtist);
        assertEquals("Alpha", visualizer().metaDataDisplayer.pendingTrack);
        assertTrue(Settings2.showMetaData);
        // Each click flips the static flag, so two clicks bring it back to true.
        click(R.id.toggle_meta_button);
        assertFalse(Settings2.showMetaData);
        click(R.id.toggle_meta_button);
        assertTrue(Settings2.showMetaData);
    }

    @Test
    public void theSourceToggleWaitsForTheMicrophonePermissionThenSwitches() {
        start();
        // No permission is granted at start, so the activity asks for the microphone and keeps the
        // source toggle disabled.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(find(R.id.toggle_mic_button).isEnabled());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivers a grant for that request, which starts capture and enables the toggle.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        AudioDelegator audio = (AudioDelegator) visualizer().audioAnalysis;
        assertTrue(audio.isCapturing);
        assertTrue(find(R.id.toggle_mic_button).isEnabled());
        // Capture starts from playback; the click stores key_use_microphone as true and swaps in
        // another source.
        assertTrue(audio.currentSource instanceof PlaybackAudioSource);
        click(R.id.toggle_mic_button);
        assertTrue(prefs.getBoolean(app.getString(R.string.key_use_microphone), false));
        assertFalse(audio.currentSource instanceof PlaybackAudioSource);
    }

    @Test
    public void theScreenStaysOnWhileSoundPlaysAndIdleControlsHideTillATouch() throws InterruptedException {
        start();
        // not capturing: the screen stays on, sound or not
        GeneratedSignal.amplitude = 0f;
        // 60 frames of silence before the permission: the flag must still be set.
        frames(60);
        assertTrue(keptAwake());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        GeneratedSignal.amplitude = 0.5f;
        frames(60);
        assertTrue(keptAwake());
        // capturing: the screen may sleep once the sound stops
        GeneratedSignal.amplitude = 0f;
        frames(60);
        assertFalse(keptAwake());

        View controls = find(R.id.controls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // the idle countdown polls on the main looper and reads the wall clock
        for (int i = 0; i < 100 && controls.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.INVISIBLE, controls.getVisibility());
        // Hiding the controls also puts the system UI into fullscreen.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // A tap at the current uptime brings the controls back.
        tap(SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void aDoubleTapAndTheIntervalsChangeThemeAndStyle() {
        // Interval values of 1 and a double tap set to also change the style.
        prefs.edit().putInt(app.getString(R.string.key_theme_change_interval), 1)
                .putInt(app.getString(R.string.key_visualization_change_interval), 1)
                .putBoolean(app.getString(R.string.key_change_visualization_on_dtap), true).commit();
        start();
        frames(2);
        Visualizer visualizer = visualizer();
        int theme = Settings2.palette.size;
        // The colour fade timer is zero until the first theme change.
        assertEquals(0f, visualizer.colorFadeTimer, 0f);
        long now = SystemClock.uptimeMillis();
        tap(now);
        // One tap alone changes nothing.
        assertEquals(theme, Settings2.palette.size);
        // A second tap 100 ms after the first counts as a double tap, changing the theme and, by
        // the setting above, the style to RetroGeo.
        tap(now + 100);
        assertNotEquals(theme, Settings2.palette.size);
        // Just after the change the fade timer is still above 0.7.
        assertTrue(visualizer.colorFadeTimer > 0.7f);
        assertEquals(BaseRenderer.RenderStyle.RetroGeo, visualizer.currentStyle);
        theme = Settings2.palette.size;
        // 5 s at 60 frames a second, and the style's fade out and in
        frames(340);
        // With no input, the intervals have moved the theme again and brought the style back to
        // EqBars with its renderer.
        assertNotEquals(theme, Settings2.palette.size);
        assertEquals(BaseRenderer.RenderStyle.EqBars, visualizer.currentStyle);
        assertTrue(visualizer.renderer instanceof EqRenderer);
    }
}
