/*
 * Robolectric tests of EqRenderer inside a LibGdxView on StandInGL, built as the Visualizer builds
 * it: an anonymous VisualizerBase carries FixedLevels as its audio analysis, and the
 * ApplicationAdapter creates Assets, a TitleScroller, a recording CompliantBatch and the renderer,
 * applies a red theme and calls update every frame. frames(n) renders one frame at a time and
 * clears the recordings first, so draws and regions always hold only the last frame. Tests change
 * the static Settings2 fields, and restoreSettings puts them back so later tests start from the
 * usual layout.
 */
package com.tordevan.evtarel.core.style.eqbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.tordevan.evtarel.core.Assets;
import com.tordevan.evtarel.core.themeserialization.Theme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.theme.palette.BaseRenderer;
import audio.FixedLevels;
import app.theme.palette.Settings2;
import app.theme.palette.TitleScroller;
import app.theme.palette.VisualizerBase;
import batch.CompliantBatch;
import graphics.sprite.RotatedSprite;
import standin.LibGdxView;
import standin.StandInGL;

/** EQ bars in the libGDX view under Robolectric, on the GPU stand-in, set up as the Visualizer does. */
@RunWith(RobolectricTestRunner.class)
public class EqBarsTest {
   /**
    * Tests set its level, and its band to choose which bar the level feeds; the EQ reads it as its
    * audio analysis.
    */
   private final FixedLevels levels = new FixedLevels();
   /**
    * For each batch draw: x, y, width, height and the packed colour, at the same index as its
    * region below.
    */
   private final List<float[]> draws = new ArrayList<>();
   private final List<TextureRegion> regions = new ArrayList<>();
   private LibGdxView view;
   private EqRenderer eq;

   @Before
   public void startView() {
      // setStyle does nothing: the renderer needs only the driver's audioAnalysis.
      VisualizerBase driver = new VisualizerBase() {
         @Override
         public void setStyle(BaseRenderer.RenderStyle style) {}
      };
      driver.audioAnalysis = levels;
      view = new LibGdxView(new ApplicationAdapter() {
         private TitleScroller titles;

         @Override
         public void create() {
            Assets assets = new Assets();
            titles = new TitleScroller(assets);
            CompliantBatch<RotatedSprite> batch = new CompliantBatch<RotatedSprite>() {
               @Override
               public void draw(TextureRegion region, float x, float y, float width, float height) {
                  // Recorded before super.draw, so draws and regions stay index-aligned whatever
                  // the batch does next.
                  draws.add(new float[] {x, y, width, height, getPackedColor()});
                  regions.add(region);
                  super.draw(region, x, y, width, height);
               }
            };
            eq = new EqRenderer(new BaseRenderer.RendererArgs(driver, batch, titles, assets, 1f));
            Theme theme = new Theme();
            theme.setMainColor(0xFFFF0000);
            eq.lifecycle.applyTheme(theme);
         }

         @Override
         public void resize(int width, int height) {
            // The title scroller is resized before the renderer, in the same resize pass.
            titles.resize(width, height);
            eq.resize(width, height);
         }

         @Override
         public void render() {
            eq.update(0.5f, 0.5f);
         }
      });
   }

   @After
   public void restoreSettings() {
      // Static settings outlive a test, so the values tests change are reset to 15 and true.
      Settings2.barSpacing = 15;
      Settings2.mirror = true;
   }

   private void frames(int count) {
      for (int i = 0; i < count; i++) {
         draws.clear();
         regions.clear();
         view.frames(1);
      }
   }

   @Test
   public void loudLowBandRaisesTheFirstBarAndItsPeakHoldsThenFalls() {
      // Full level for 30 frames lifts bar 0 to 10 while bar 1, fed nothing, stays at 0.
      levels.level = 1f;
      frames(30);
      assertEquals(10f, eq.bars[0].level, 0.05f);
      assertEquals(0f, eq.bars[1].level, 0.01f);
      levels.level = 0f;
      frames(30);
      // After 30 silent frames the peak is still above the falling bar but below 9.5, so it holds
      // and then drops; 120 more frames bring it to 0.
      assertTrue(eq.bars[0].peak > eq.bars[0].level + 1f && eq.bars[0].peak < 9.5f);
      frames(120);
      assertEquals(0f, eq.bars[0].peak, 0.01f);
      assertEquals(0, Gdx.gl.glGetError());
      // StandInGL keeps a list of calls it found undeclared, and a clean run leaves it empty.
      assertTrue(StandInGL.of(Gdx.gl20).undeclared.isEmpty());
   }

   @Test
   public void barShapeAndReflectionFollowTheSettings() {
      // Spacing 3 picks bars[3] and barDrawData[3]; each bar segment then has the width given by
      // that shape's offsetY.
      Settings2.barSpacing = 3;
      levels.band = 2;
      levels.level = 0.5f;
      frames(10);
      Assets.DrawData shape = eq.assets.barDrawData[3];
      int segments = 0;
      int reflected = 0;
      for (int i = 0; i < draws.size(); i++) {
         if (regions.get(i) != eq.assets.bars[3]) continue;
         assertEquals(shape.offsetY, draws.get(i)[2], 1e-4f);
         // A negative height is a segment drawn flipped, as the reflection under the bar.
         if (draws.get(i)[3] < 0) reflected++; else segments++;
      }
      assertTrue(segments >= 4);
      // drawn twice a frame: into the lens bloom and on screen
      assertEquals(2 * (int) eq.bars[2].level, segments);
      assertEquals(segments, reflected);
      // The marker drawn is the one indexed by Settings2.offsetX.
      assertTrue(regions.contains(eq.assets.markers[Settings2.offsetX]));
      Settings2.mirror = false;
      frames(1);
      // With mirror off no draw is flipped, so no reflection is drawn.
      for (float[] draw : draws) assertTrue(draw[3] >= 0);
      assertEquals(0, Gdx.gl.glGetError());
   }

   @Test
   public void particlesDriftAndATouchHighlightsTheBarsUnderIt() {
      frames(1);
      float x = eq.particles.farParticles[0].position.x;
      long now = SystemClock.uptimeMillis();
      ((AndroidGraphics) view.app.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 640, 0));
      frames(20);
      assertNotEquals(x, eq.particles.farParticles[0].position.x, 1e-6f);
      assertEquals(1f, eq.reflection.intensity, 0f);
      // The middle bar 8 is lit almost fully while bars 0 and 11 stay dark, so the light covers
      // only bars near the touch.
      assertTrue(eq.reflection.values[8] > 0.9f && eq.reflection.values[0] == 0f);
      assertTrue(Arrays.toString(eq.reflection.values), eq.reflection.values[11] == 0f);
      assertEquals(0, Gdx.gl.glGetError());
   }

   @Test
   public void aTouchOnABarLightsThatBarTheMost() {
      frames(1);
      // where bar 5 stands on the ground, on the screen (y down)
      Vector3 bar = eq.camera.project(new Vector3(5 - 7.5f, 0f, 0f));
      long now = SystemClock.uptimeMillis();
      ((AndroidGraphics) view.app.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.x, 1280 - bar.y, 0));
      frames(20);
      float[] lit = eq.reflection.values;
      for (int i = 0; i < lit.length; i++) {
         // Every other bar must get less light than bar 5, the one under the touch.
         if (i != 5) assertTrue(Arrays.toString(lit), lit[5] > lit[i]);
      }
   }
}
