/*
 * Runs Aurora inside the Launcher, with its pack owned and only Aurora picked, feeding FixedLevels
 * as the audio. After runs of frames it checks the column bars, wave levels, glow, camera,
 * blending, wind streams and colours. Preference changes are committed and take effect on the
 * following frames. Settings2 is static and shared between tests, so leave resets the rotation and
 * Aurora fields after each one; every test must assign launcher, because leave calls
 * launcher.leave.
 */
package aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.tordevan.audioglowfs.R;
import com.tordevan.evtarel.core.style.eqbars.EqRenderer;
import com.tordevan.evtarel.core.themeserialization.Theme;
import com.tordevan.evtarel.core.themeserialization.Themes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import app.controls.Launcher;
import audio.FixedLevels;
import app.effects.WaveEffect;
import app.theme.palette.BaseRenderer.RenderStyle;
import app.theme.palette.Settings2;
import app.theme.palette.ThemeColors;
import app.theme.palette.Visualizer;
import iap.Pack;
import standin.StandInGL;

/** Aurora in the launcher, created by Visualizer.setStyle as the rotation brings it, on the GPU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuroraTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
   /**
    * Handed to the launcher through hear, so a test can change band and level between runs of
    * frames.
    */
   private final FixedLevels levels = new FixedLevels();
   private Launcher launcher;

   @After
   public void leave() {
      launcher.leave();
      // Static Settings2 state is put back, so the next test starts from the default rotation.
      Settings2.styleIndex = 0;
      Settings2.enabledStyles = Collections.singletonList(Settings2.defaultStyle);
      Settings2.edgeFade = .3f;
      Settings2.hqBackground = true;
      Settings2.showWindstreams = true;
   }

   /** The launcher with only Aurora in the rotation and its pack bought, its audio at the test's levels. */
   private AuroraScreen start() throws Exception {
      // The pack is owned and the style picked before the Launcher is built, so its first two
      // frames let setStyle create Aurora before the cast.
      Launcher.own(Pack.MICROTONEMS);
      Launcher.pick(RenderStyle.Aurora);
      launcher = new Launcher();
      launcher.frames(2);
      launcher.hear(levels);
      return (AuroraScreen) launcher.visualizer().renderer;
   }

   /** The height of the first bar in the first column strip that follows the zone. */
   private static float bar(AuroraScreen aurora, int zone) {
      // Searches only the first column strip and fails with the zone number when no bar follows
      // it.
      for (ColumnStrip.Bar bar : aurora.getColumns()[0].getBars()) if (bar.zone == zone) return bar.height;
      throw new AssertionError(zone);
   }

   @Test
   public void aLoudBandRaisesItsColumnsTheWaveAndTheGlowAndSilenceSettles() throws Exception {
      AuroraScreen aurora = start();
      // The height the bars may use: with edgeFade at 0.3, that is 0.7 of the viewport.
      float extent = aurora.getCamera().viewportHeight * (1f - Settings2.edgeFade);
      levels.band = 4;
      levels.level = 1f;
      launcher.frames(90);
      // zone 4 at 1: (0.4 + the bar's own rest level) up and down about the strip's middle
      assertTrue(bar(aurora, 4) > 0.8f * extent);
      // Only band 4 is loud, so zone 12 stays low.
      assertTrue(bar(aurora, 12) <= 0.2f * extent);
      // wave level 2 averages zones 3 and 4: 0.5 above the rest of 0.5
      assertEquals(1f, aurora.getWave().getLevels()[2], 1e-4f);
      assertEquals(0.5f, aurora.getWave().getLevels()[6], 1e-4f);
      assertEquals(extent, aurora.getWave().getPoints()[8], 1e-3f);
      // with sound, the default glow mode, the horizon glows
      assertEquals(1f, aurora.getFadeLevel(), 0f);
      levels.level = 0f;
      // a falling zone is tweened towards its new level each frame, each tween taking 0.35 s
      launcher.frames(360);
      for (ColumnStrip.Bar bar : aurora.getColumns()[0].getBars()) {
         // Once settled, each bar sits at twice its base level times the extent.
         assertEquals(2f * bar.baseLevel * extent, bar.height, 1e-3f);
      }
      assertEquals(0.5f, aurora.getWave().getLevels()[2], 1e-4f);
      assertEquals(0f, aurora.getFadeLevel(), 0f);
      assertEquals(0, Gdx.gl.glGetError());
      assertTrue(StandInGL.of(Gdx.gl20).undeclared.isEmpty());
      AuroraScreen.AuroraAssets shaders = aurora.getAuroraAssets();
      for (Object shader : Arrays.asList(shaders.getBlurShader().getAsset(), shaders.getContrastShader().getAsset(),
            shaders.getReflectionShader().getAsset(), shaders.getWindShader().getAsset())) {
         // every uniform the scene set on it is one the shader declares
         ObjectIntMap<String> uniforms = ReflectionHelpers.getField(shader, "uniforms");
         for (ObjectIntMap.Entry<String> uniform : uniforms) assertTrue(uniform.key, uniform.value >= 0);
      }
   }

   @Test
   public void theHorizonTheHighQualityBackgroundAndTheWindStreamsFollowTheSettings() throws Exception {
      AuroraScreen aurora = start();
      // The horizon is set to 80% of the height; one frame applies it.
      prefs.edit().putInt(app.getString(R.string.key_aurora_horizon_position), 80).commit();
      launcher.frames(1);
      // the horizon at 80% of the height: the view moved down by 0.3 of it
      assertEquals(-0.3f * aurora.getCamera().viewportHeight, aurora.getCamera().position.y, 1e-4f);

      // high quality: the blurred glow is added over the wave drawn on screen
      assertTrue(aurora.getRenderer2().isBlendingEnabled());
      prefs.edit().putBoolean(app.getString(R.string.key_aurora_hq_background), false).commit();
      launcher.frames(1);
      // With high quality off, the renderer no longer blends the glow over the wave.
      assertFalse(aurora.getRenderer2().isBlendingEnabled());

      // streams spawn every 0.5 to 1.5 s, two at a time, and last about 2 s: the first pair is moving
      launcher.frames(120);
      assertTrue(aurora.getStreams().activeStreams.size >= 2);
      WaveEffect stream = aurora.getStreams().activeStreams.first();
      // its steps fade in and out as it passes: some of them shown, none brighter than the step allows
      boolean lit = false;
      for (WaveEffect.WaveStep step : stream.waveSteps) {
         lit |= step.yTop > 0f;
         assertTrue(step.yTop <= step.alpha * stream.fadeAlpha);
      }
      assertTrue(lit);
      // The stream's travel tween must increase after one more frame.
      float travel = stream.tweenValues.value;
      launcher.frames(1);
      assertTrue(stream.tweenValues.value > travel);
      // Draws are counted over one frame with streams shown. Streams are then turned off and given
      // a frame to apply, and a second count must come out lower.
      StandInGL gl = StandInGL.of(Gdx.gl20);
      int draws = gl.draws;
      launcher.frames(1);
      int withStreams = gl.draws - draws;
      prefs.edit().putBoolean(app.getString(R.string.key_aurora_show_windstreams), false).commit();
      launcher.frames(1);
      draws = gl.draws;
      launcher.frames(1);
      assertTrue(gl.draws - draws < withStreams);
      assertEquals(0, Gdx.gl.glGetError());
   }

   @Test
   public void itTakesTheThemesColoursAndTheBrightVariantWhereTheThemeSaysSo() throws Exception {
      // A theme with main, background and one secondary colour and bright off, saved as the only
      // theme before start, so the launcher loads it.
      Theme theme = new Theme("Test");
      theme.setMainColor(0xFFFF0000);
      theme.setBackgroundColor(0xFF000080);
      theme.getSecondaryColors().addColor(0xFF00FF00);
      theme.setAuroraBright(false);
      Themes themes = new Themes();
      themes.getThemes().add(theme);
      prefs.edit().putString(app.getString(R.string.key_themes), themes.toJson()).commit();
      AuroraScreen aurora = start();
      levels.level = 1f;
      // the colour fade of 0.8 s, and the glow's of 1 s
      launcher.frames(90);
      // The expected colours come from applyTheme on the same theme.
      ThemeColors colours = new ThemeColors();
      colours.applyTheme(theme);
      // the wave in the background colour, the horizon line in a fifth of the main one
      assertNear(colours.auroraFill, aurora.getColorMid());
      assertNear(new Color(0x000080FF), aurora.getColorMid());
      // The main colour scaled to a fifth; mul scales alpha as well, so alpha is set back to 1.
      Color line = new Color(Color.RED).mul(0.2f);
      line.a = 1f;
      assertNear(line, aurora.spriteList.getColor());

      // The theme is saved again with bright on, and 60 frames let the colours fade across.
      theme.setAuroraBright(true);
      prefs.edit().putString(app.getString(R.string.key_themes), themes.toJson()).commit();
      launcher.frames(60);
      // bright: the wave in the main colour, the horizon line white
      assertNear(Color.RED, aurora.getColorMid());
      assertNear(new Color(0.2f, 0.2f, 0.2f, 1f), aurora.spriteList.getColor());
   }

   /**
    * Only RGB is compared; alpha is ignored.
    */
   private static void assertNear(Color expected, Color actual) {
      assertEquals(expected.r, actual.r, 0.01f);
      assertEquals(expected.g, actual.g, 0.01f);
      assertEquals(expected.b, actual.b, 0.01f);
   }

   @Test
   public void itIsInTheRotationOnlyWhileItsPackIsOwnedAndItsSettingIsOn() throws Exception {
      // The style is picked without the pack, so the first renderer is the EqRenderer and Aurora
      // is not enabled.
      Launcher.pick(RenderStyle.Aurora);
      launcher = new Launcher();
      launcher.frames(2);
      Visualizer visualizer = launcher.visualizer();
      assertTrue(visualizer.renderer instanceof EqRenderer);
      assertFalse(Settings2.enabledStyles.contains(RenderStyle.Aurora));
      Launcher.own(Pack.MICROTONEMS);
      // a setting changes: the rotation is read again
      prefs.edit().putInt(app.getString(R.string.key_aurora_horizon_position), 40).commit();
      // These frames let the re-read rotation bring Aurora in before the renderer is cast.
      launcher.frames(120);
      AuroraScreen aurora = (AuroraScreen) visualizer.renderer;
      // Turning the in-rotation setting off brings back the EqRenderer; turning it on again must
      // reuse the same AuroraScreen instance.
      prefs.edit().putBoolean(app.getString(R.string.key_aurora_in_rotation), false).commit();
      launcher.frames(120);
      assertTrue(visualizer.renderer instanceof EqRenderer);
      prefs.edit().putBoolean(app.getString(R.string.key_aurora_in_rotation), true).commit();
      launcher.frames(120);
      assertSame(aurora, visualizer.renderer);
      assertEquals(0, Gdx.gl.glGetError());
   }
}
