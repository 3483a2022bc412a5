/*
 * Robolectric tests of PhosphorRenderer as the Visualizer creates it inside a Launcher, fed a
 * generated tone and measured through its fields and through recorded sprites. sound() prepares
 * each test: it resets the view-model factory, sets a 440 Hz tone at amplitude 0.5, grants
 * microphone permission and picks Phosphor; start() then owns the pack, builds the launcher and
 * runs one frame. recorded() replaces the visualizer's batch with one that copies out every
 * sprite, and rebuilds Phosphor on it; bars() picks the last frame's bar sprites from that record.
 * leave() ends the launcher and resets the static signal and style index shared across tests.
 */
package com.tordevan.evtarel.core.style.phosphor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;
import com.tordevan.audioglowfs.R;
import com.tordevan.evtarel.core.style.eqbars.EqRenderer;
import com.tordevan.evtarel.core.themeserialization.Theme;
import com.tordevan.evtarel.core.themeserialization.Themes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.controls.Launcher;
import app.theme.palette.BaseRenderer.RenderStyle;
import app.theme.palette.Settings2;
import app.theme.palette.ThemeColors;
import app.theme.palette.Visualizer;
import batch.CompliantBatch;
import device.GeneratedSignal;
import graphics.sprite.RotatedSprite;
import iap.Pack;
import standin.StandInGL;

/** Phosphor in the launcher, created by the Visualizer as the rotation brings it, on the GPU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhosphorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by every test through start() or directly; leave() relies on it.
     */
    private Launcher launcher;
    /** What Phosphor drew: x, y, width, height, packed colour of each sprite, as the batch takes it. */
    private final List<float[]> drawn = new ArrayList<>();

    @Before
    public void sound() throws ReflectiveOperationException {
        // the view-model factory keeps the application that it first saw (one a test here), and the
        // purchase screen that a purchase is seen through takes its repository from it
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // a 440 Hz tone: the lowest band
        GeneratedSignal.frequency = 440f;
        GeneratedSignal.amplitude = 0.5f;
        // The microphone permission is granted as a user would grant it, so the generated signal
        // is read as input.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Picked before any Launcher is built, so the rotation a test starts with holds Phosphor.
        Launcher.pick(RenderStyle.Phosphor);
    }

    @After
    public void leave() {
        launcher.leave();
        GeneratedSignal.amplitude = 0.5f;
        // Static like the picked style, so it is reset to the first style for the next test.
        Settings2.styleIndex = 0;
    }

    private PhosphorRenderer start() throws Exception {
        // Owned before the Launcher exists, so its first rotation can already reach Phosphor and
        // the cast below holds.
        Launcher.own(Pack.PHOSPHOR_AND_ETHER);
        launcher = new Launcher();
        launcher.frames(1);
        return (PhosphorRenderer) launcher.visualizer().renderer;
    }

    /** Phosphor made again by the Visualizer, on a batch that keeps each sprite Phosphor fills in. */
    private PhosphorRenderer recorded() {
        Visualizer visualizer = launcher.visualizer();
        visualizer.compliantBatch = new CompliantBatch<RotatedSprite>() {
            private RotatedSprite last;

            // A sprite is filled in after obtain returns it, so its values are copied only at the
            // next obtain, flush or end; clearing last stops one sprite from being copied twice.
            private void keep() {
                if (last != null) drawn.add(new float[] {last.x, last.y, last.width, last.height, last.color});
                last = null;
            }

            @Override
            public RotatedSprite obtain() {
                keep();
                return last = super.obtain();
            }

            @Override
            public void flush() {
                keep();
                super.flush();
            }

            @Override
            public void end() {
                keep();
                super.end();
            }
        };
        // Disposing the cached renderer makes setStyle build a new PhosphorRenderer, which takes
        // the recording batch now set on the visualizer.
        visualizer.rendererCache.removeKey(RenderStyle.Phosphor).dispose();
        visualizer.setStyle(RenderStyle.Phosphor);
        return (PhosphorRenderer) visualizer.renderer;
    }

    /** The bars of the last frame: the two colour passes, then the white one. */
    private List<float[]> bars() {
        List<float[]> bars = new ArrayList<>();
        // Bar sprites are told apart from smoke and the rest by their width of 2.75.
        for (float[] sprite : drawn) if (sprite[2] == 2.75f) bars.add(sprite);
        // 48 is 16 bars times three passes: two colour passes, then white, so indices 32 to 47 are
        // the white ones; fewer than 48 makes subList throw.
        return bars.subList(bars.size() - 48, bars.size());
    }

    private void frames(int count) {
        drawn.clear();
        launcher.frames(count);
    }

    private static int frameBuffers(PhosphorRenderer phosphor) {
        int count = 0;
        // Counts only the frame buffers among what the renderer will dispose, to show that
        // replaced buffers were not kept.
        for (Disposable each : phosphor.disposables.disposables) if (each instanceof FrameBuffer) count++;
        return count;
    }

    /** A sprite's packed colour is the given colour, to a step of its 8 bits. */
    private static void assertDrawnIn(Color expected, float packed) {
        Color drawn = new Color();
        // Unpacks the ABGR float; the 0.005 tolerance is a little over one 8-bit step, which is
        // 1/255 or about 0.0039.
        Color.abgr8888ToColor(drawn, packed);
        assertEquals(expected.r, drawn.r, 0.005f);
        assertEquals(expected.g, drawn.g, 0.005f);
        assertEquals(expected.b, drawn.b, 0.005f);
    }

    @Test
    public void aLoudBandLengthensItsBarSmokeRisesAndSilenceShrinksTheBars() throws Exception {
        PhosphorRenderer phosphor = start();
        launcher.frames(30);
        // The 440 Hz tone falls in the lowest band, so bar 0 grows past 4 while bar 8 stays at its
        // resting height of 2.
        assertTrue(phosphor.bars[0].height > 4f);
        assertEquals(2f, phosphor.bars[8].height, 1e-4f);
        // The oldest active smoke particle, followed over 10 frames to see it rise more than 5
        // units.
        PhosphorParticle smoke = phosphor.activeParticles.peek();
        float rise = smoke.posX;
        launcher.frames(10);
        assertTrue(phosphor.activeParticles.size > 20 && smoke.posX > rise + 5f);
        // With the tone silenced, 60 frames bring every bar back to the rest height of 2.
        GeneratedSignal.amplitude = 0f;
        launcher.frames(60);
        for (PhosphorBar bar : phosphor.bars) assertEquals(2f, bar.height, 1e-4f);
        assertEquals(0, Gdx.gl.glGetError());
        assertTrue(StandInGL.of(Gdx.gl20).undeclared.isEmpty());
    }

    @Test
    public void itsSettingsAct() throws Exception {
        start();
        PhosphorRenderer phosphor = recorded();
        frames(2);
        // Bar 0's height under the tone before the settings change, the base the value-scale check
        // compares against.
        float loud = phosphor.bars[0].height;
        prefs.edit().putInt(app.getString(R.string.key_phosphor_diameter), 25)
                .putInt(app.getString(R.string.key_phosphor_horizon_position), 80)
                .putInt(app.getString(R.string.key_phosphor_resolution), 6)
                .putInt(app.getString(R.string.key_phosphor_rotationSpeed), 0)
                .putInt(app.getString(R.string.key_phosphor_smokeSpeed), 0)
                .putInt(app.getString(R.string.key_phosphor_value_scale), 20).commit();
        // A single frame is enough for the committed settings to take effect.
        frames(1);
        // resolution 6 of 6: 120 units across, 213 down; the old buffers are gone
        assertEquals(120, phosphor.smokeFbo.getWidth());
        assertEquals(213, phosphor.auraFbo.getHeight());
        assertEquals(2, frameBuffers(phosphor));
        // diameter 25%: bars 10 units from the centre; horizon 80%: raised by 0.3 of the height
        for (float[] bar : bars()) {
            assertEquals(-10f, bar[3], 1e-4f);
            // 1280 / 720 * 120 gives a height of 213.33 units, 0.3 of it is 64, plus the 10-unit
            // distance gives y = 74.
            assertEquals(10f + 0.3f * 1280f / 720f * 120f, bar[1], 1e-3f);
        }
        // value scale 2: twice the length above the rest of 2
        assertEquals(2 * (loud - 2f), phosphor.bars[0].height - 2f, 0.1f * (loud - 2f));
        // rotation speed 0: 10 degrees a second; smoke speed 0: smoke ages at 0.4 of the time
        float hue = phosphor.hueAngle;
        PhosphorParticle smoke = phosphor.activeParticles.peek();
        float age = smoke.age;
        frames(6);
        // Six frames at 1/60 s are 0.1 s, so 10 degrees a second turns the hue by 1 degree.
        assertEquals(1f, phosphor.hueAngle - hue, 1e-3f);
        // 0.1 s at 0.4 of the time ages the smoke by 0.04.
        assertEquals(0.04f, smoke.age - age, 1e-4f);
    }

    @Test
    public void itTakesTheThemesColoursAndMonochromeWhereTheThemeSaysSo() throws Exception {
        // Main colour red with one secondary colour, blue; the theme is stored as JSON before
        // start() so startup loads it.
        Theme theme = new Theme("Test");
        theme.setMainColor(0xFFFF0000);
        theme.getSecondaryColors().addColor(0xFF0000FF);
        Themes themes = new Themes();
        themes.getThemes().add(theme);
        prefs.edit().putString(app.getString(R.string.key_themes), themes.toJson()).commit();
        start();
        recorded();
        frames(1);
        // ThemeColors applied to the same theme gives the colour each of the 16 bars should have.
        ThemeColors colours = new ThemeColors();
        colours.applyTheme(theme);
        List<float[]> bars = bars();
        for (int i = 0; i < 16; i++) {
            assertDrawnIn(colours.phosphorBars[i], bars.get(i)[4]);
            assertDrawnIn(Color.WHITE, bars.get(32 + i)[4]);
        }
        // The first and last bars differ, so the colours really spread across the bars and are not
        // one flat colour.
        assertNotEquals(bars.get(0)[4], bars.get(15)[4], 0f);

        theme.setPhosphorMonochrome(true);
        prefs.edit().putString(app.getString(R.string.key_themes), themes.toJson()).commit();
        // the colours fade over 0.8 s
        frames(60);
        // Both colour passes, the first 32 bar sprites, take the main colour red, while the white
        // pass is left as it was.
        for (float[] bar : bars().subList(0, 32)) assertDrawnIn(Color.RED, bar[4]);
    }

    @Test
    public void itIsInTheRotationOnlyWhileItsPackIsOwnedAndItsSettingIsOn() throws Exception {
        // No pack is owned yet, so the rotation holds only the EQ renderer.
        launcher = new Launcher();
        launcher.frames(2);
        Visualizer visualizer = launcher.visualizer();
        assertTrue(visualizer.renderer instanceof EqRenderer);
        Launcher.own(Pack.PHOSPHOR_AND_ETHER);
        // a setting changes: the rotation is read again
        prefs.edit().putInt(app.getString(R.string.key_phosphor_diameter), 50).commit();
        // After the rotation is read again, 120 frames let it reach Phosphor; the cast fails if it
        // does not.
        launcher.frames(120);
        PhosphorRenderer phosphor = (PhosphorRenderer) visualizer.renderer;
        prefs.edit().putBoolean(app.getString(R.string.key_phosphor_in_rotation), false).commit();
        launcher.frames(120);
        // Phosphor's rotation setting off: the visualizer returns to the EQ.
        assertTrue(visualizer.renderer instanceof EqRenderer);
        prefs.edit().putBoolean(app.getString(R.string.key_phosphor_in_rotation), true).commit();
        launcher.frames(120);
        // back in the rotation: the same Phosphor, with only its two frame buffers
        assertSame(phosphor, visualizer.renderer);
        // Only two frame buffers show that nothing was created again when Phosphor returned.
        assertEquals(2, frameBuffers(phosphor));
        assertEquals(0, Gdx.gl.glGetError());
    }
}
