/*
 * Runs RetroGeoScreen inside a full Launcher, with only RetroGeo enabled through Launcher.pick and
 * the audio replaced by a FixedLevels whose level each test sets. Tests drive frames and compare
 * tweens, the spark spin, the camera position, draw counts on StandInGL and fields read by
 * reflection. A changed setting takes effect either on the next frame or only after the activity
 * is paused and resumed. leave() restores the static rotation and index that pick() and the
 * default-rotation test change.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.tordevan.audioglowfs.R;
import com.tordevan.evtarel.core.themeserialization.Theme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.color2.ColorConversions;
import app.controls.Launcher;
import audio.FixedLevels;
import app.theme.palette.BaseRenderer.RenderStyle;
import app.theme.palette.Settings2;
import app.theme.palette.ThemeColors;
import standin.StandInGL;

/** RetroGeo as the launcher runs it: created by Visualizer.setStyle, frames on the GPU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RetroGeoTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
   /**
    * The level the visualizer reads once start() hands it over through hear().
    */
   private final FixedLevels levels = new FixedLevels();
   private Launcher launcher;

   @After
   public void leave() {
      launcher.leave();
      // The rotation fields are static, so they are put back for the next test.
      Settings2.styleIndex = 0;
      Settings2.enabledStyles = Collections.singletonList(Settings2.defaultStyle);
   }

   /** The launcher with only RetroGeo in the rotation, its audio at the test's levels. */
   private RetroGeoScreen start() {
      // pick() must run before the Launcher is built, so the rotation holds only RetroGeo from the
      // start.
      Launcher.pick(RenderStyle.RetroGeo);
      launcher = new Launcher();
      launcher.frames(2);
      launcher.hear(levels);
      // The renderer field holds RetroGeoScreen because it is the only style in the rotation.
      return (RetroGeoScreen) launcher.visualizer().renderer;
   }

   private void set(int key, Object value) {
      SharedPreferences.Editor edit = prefs.edit();
      // Booleans are stored as booleans and anything else is cast to String, so another type would
      // throw.
      if (value instanceof Boolean) edit.putBoolean(app.getString(key), (Boolean) value);
      else edit.putString(app.getString(key), (String) value);
      edit.commit();
   }

   @Test
   public void aLoudLevelPulsesTheSceneFastUpSlowerDownAndSilenceSettles() {
      RetroGeoScreen geo = start();
      Spark spark = geo.shapeGroup.sparks[0];
      // Spin over one frame at the level FixedLevels starts with.
      float quietSpin = spinOfOneFrame(spark);
      Vector3 camera = new Vector3(geo.camera.position);
      levels.level = 1f;
      int rise = 0;
      // Counts the frames until the level tween reaches 1.
      while (geo.levelTween.value < 1f) {
         launcher.frames(1);
         rise++;
      }
      // 0.05 s up, then the callback lets it down over 0.2 s
      assertTrue(rise <= 5);
      float loudSpin = spinOfOneFrame(spark);
      // The loud spin is about 2.5 times the quiet one, within 0.5 either way.
      assertEquals(2.5f, loudSpin / quietSpin, 0.5f);
      assertTrue(geo.speedTween.value > 0f);
      // Above the resting scale of 0.65 checked after silence.
      assertTrue(geo.sceneAssets.spheroidRenderable.transform.getScaleX() > 0.66f);
      assertNotEquals(camera, geo.camera.position);
      int fall = 0;
      // The level stays at 1 here, yet the tween still falls back to 0.
      while (geo.levelTween.value > 0f) {
         launcher.frames(1);
         fall++;
      }
      // The fall takes more than twice as many frames as the rise (0.2 s against 0.05 s
      // nominally).
      assertTrue(fall > 2 * rise);
      levels.level = 0f;
      launcher.frames(40);
      // After 40 frames of silence every tween is back at zero and the spheroid at its resting
      // scale.
      assertEquals(0f, geo.levelTween.value, 0f);
      assertEquals(0f, geo.speedTween.value, 0f);
      assertEquals(0.65f, geo.sceneAssets.spheroidRenderable.transform.getScaleX(), 1e-4f);
      assertEquals(0, Gdx.gl.glGetError());
      for (ShaderProgram shader : Arrays.asList(geo.assets.sGlowAdditive, geo.sceneAssets.lineShader.program,
            geo.sceneAssets.lineRenderer.program, geo.sceneAssets.grainShader.getAsset(),
            geo.sceneAssets.glowShader.getAsset(), geo.sceneAssets.specksShader.getAsset())) {
         // every uniform the scene set on it is one the shader declares
         ObjectIntMap<String> uniforms = ReflectionHelpers.getField(shader, "uniforms");
         // A location below zero would mean the shader does not declare that name.
         for (ObjectIntMap.Entry<String> uniform : uniforms) assertTrue(uniform.key, uniform.value >= 0);
      }
   }

   private float spinOfOneFrame(Spark spark) {
      // Only the size of the change matters, so the direction of spin does not affect the ratio.
      float before = spark.spin;
      launcher.frames(1);
      return Math.abs(spark.spin - before);
   }

   @Test
   public void shapeColourSeparationFilmGrainAndViewBobFollowTheSettings() {
      RetroGeoScreen geo = start();
      set(R.string.key_rg_particle_shape, "0");
      // The shape is read only on resume, so each change is followed by a pause, a resume and one
      // frame.
      launcher.controller.pause().resume();
      launcher.frames(1);
      // Spark 7's first quad takes its v2 from the shape region matching the setting.
      assertEquals(geo.assets.trRetroGeometricShapes[0].getV2(), geo.shapeGroup.sparks[7].quads[0].v2, 0f);
      set(R.string.key_rg_particle_shape, "1");
      launcher.controller.pause().resume();
      launcher.frames(1);
      assertEquals(geo.assets.trRetroGeometricShapes[1].getV2(), geo.shapeGroup.sparks[7].quads[0].v2, 0f);

      assertSame(geo.sceneAssets.glowShader.getAsset(), ReflectionHelpers.getField(geo.postProcess, "shader"));
      set(R.string.key_rg_colorSeparation, false);
      // Colour separation takes effect on the next frame, with no resume; the post-process shader
      // is then null.
      launcher.frames(1);
      assertNull(ReflectionHelpers.getField(geo.postProcess, "shader"));

      StandInGL gl = StandInGL.of(Gdx.gl20);
      int draws = gl.draws;
      launcher.frames(1);
      // Draw calls in one frame with grain on, measured through StandInGL's counter.
      int withGrain = gl.draws - draws;
      set(R.string.key_rg_film_grain, false);
      draws = gl.draws;
      launcher.frames(1);
      // the grain pass and the dust
      assertEquals(withGrain - 2, gl.draws - draws);

      Vector3 camera = new Vector3(geo.camera.position);
      launcher.frames(1);
      assertNotEquals(camera, geo.camera.position);
      set(R.string.key_rg_viewBob, false);
      launcher.frames(1);
      float bob = geo.sceneAssets.spheroidRenderable.transform.getTranslation(new Vector3()).y;
      launcher.frames(1);
      // With view bob off the camera rests at (0, 0, 1.5), while the spheroid's y still changes
      // between frames.
      assertEquals(new Vector3(0f, 0f, 1.5f), geo.camera.position);
      assertNotEquals(bob, geo.sceneAssets.spheroidRenderable.transform.getTranslation(new Vector3()).y, 1e-6f);
      assertEquals(0, Gdx.gl.glGetError());
   }

   @Test
   public void theThemesRetroColoursWashedOutAndWithoutTheSecondaryTintTheScene() {
      // A single theme with washout and omit-secondary set, stored before start() so the palette
      // holds only it.
      prefs.edit().putString(app.getString(R.string.key_themes), "{\"themes\":[{\"name\":\"retro\",\"inRotation\":true,"
            + "\"mainColor\":-32640,\"backgroundColor\":-16777088,\"retroColorWashout\":true,\"retroOmitSecondaryColor\":true}]}").commit();
      RetroGeoScreen geo = start();
      // the colour fade of 0.8 s
      launcher.frames(60);
      ThemeColors theme = new ThemeColors();
      theme.applyTheme((Theme) ((List<?>) Settings2.palette.items).get(Settings2.palette.size));
      assertNotEquals(new Color(0xFF8080FF), theme.retroMain);
      // With the secondary colour omitted, it equals the main colour.
      assertEquals(theme.retroMain, theme.retroSecondary);
      assertEquals(theme.retroMain, geo.lifecycle.retroMain);
      // tintA is the main colour scaled by 0.7 on red and blue.
      assertEquals(theme.retroMain.r * 0.7f, geo.tintA.r, 1e-3f);
      assertEquals(theme.retroMain.b * 0.7f, geo.tintA.b, 1e-3f);
      Color lines = new Color(theme.retroSecondary);
      // The line colour is the secondary colour taken halfway towards white.
      ColorConversions.interpolate(lines, Color.WHITE, 0.5f);
      assertEquals(lines, geo.sceneAssets.lineRenderer.color);
   }

   @Test
   public void inTheDefaultRotationWithoutAPackTheIntervalMovesOnToRetroGeoAndOffByItsSetting() {
      // No pick() and no pack: the default rotation.
      Settings2.styleIndex = 0;
      launcher = new Launcher();
      launcher.frames(1);
      assertEquals(Arrays.asList(RenderStyle.EqBars, RenderStyle.RetroGeo), Settings2.enabledStyles);
      // 30 s, the default interval, and the transition
      launcher.frames(30 * 60 + 120);
      assertEquals(RenderStyle.RetroGeo, launcher.visualizer().currentStyle);
      assertTrue(launcher.visualizer().renderer instanceof RetroGeoScreen);
      launcher.frames(10);
      assertEquals(0, Gdx.gl.glGetError());
      set(R.string.key_retrogeo_in_rotation, false);
      // Unchecking the setting updates the rotation at once, without a frame or idle in between.
      assertEquals(Arrays.asList(RenderStyle.EqBars), Settings2.enabledStyles);
   }
}
