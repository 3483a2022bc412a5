/*
 * Checks the life cycle of WaveStreamRenderer inside a LibGdxView. create() builds the assets, a
 * 2x4 camera, a batch and the renderer with its ten ranges, then spawns once. Every render() steps
 * the tween manager 1/60 s, updates the streams, adds to lit for every quad with non-zero alpha,
 * and draws. The test runs 1, 40 and 120 more frames and checks the stream count, the alpha, the
 * tween value and the pool.
 */
package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.tordevan.evtarel.core.Assets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import batch.CompliantBatch;
import graphics.sprite.RotatedSprite;
import kotlin.ranges.RangesKt;
import standin.LibGdxView;
import standin.StandInGL;
import tween.TweenManager;

/** Wind streams in the libGDX view on the GPU stand-in: spawned in pairs, they move, fade and go back to their pool. */
@RunWith(RobolectricTestRunner.class)
public class WaveStreamsTest {
   /**
    * Set inside create() so the test can read it between frames.
    */
   private WaveStreamRenderer streams;
   /**
    * A running total over all frames, never reset.
    */
   private int lit;

   @Test
   public void aSpawnedPairMovesFadesInAndOutAndIsFreed() {
      LibGdxView view = new LibGdxView(new ApplicationAdapter() {
         private final TweenManager manager = new TweenManager();
         private OrthographicCamera camera;
         private CompliantBatch<RotatedSprite> batch;
         private Assets assets;

         @Override
         public void create() {
            assets = new Assets();
            camera = new OrthographicCamera(2f, 4f);
            batch = new CompliantBatch<>();
            streams = new WaveStreamRenderer(assets, manager, 30, RangesKt.rangeTo(1f, 1.5f), RangesKt.rangeTo(3f, 30f),
                  RangesKt.rangeTo(1f, 2f), RangesKt.rangeTo(0f, 0.15f), RangesKt.rangeTo(0.2f, 0.3f), RangesKt.rangeTo(0.3f, 0.4f),
                  RangesKt.rangeTo(0.1f, 0.2f), RangesKt.rangeTo(0.1f, 0.2f), RangesKt.rangeTo(0f, 0.3f), RangesKt.rangeTo(0.5f, 1f));
            // One call yields two streams, as the count after the first frame shows.
            streams.spawn(4.8f, 0f, 2f, Color.WHITE, assets.nearestWhiteRectRegion, true);
         }

         @Override
         public void render() {
            // The tweens advance before the streams update, so each frame sees that frame's
            // values.
            manager.update(1 / 60f);
            streams.update();
            for (WaveEffect wave : streams.activeStreams) {
               for (ColoredQuad quad : wave.quads) {
                  // The colour is libGDX's packed float with alpha in the top 8 bits, so a
                  // non-zero top byte means the quad is at least partly visible.
                  if (Float.floatToRawIntBits(quad.color) >>> 24 != 0) lit++;
               }
            }
            streams.draw(batch, camera, assets.sBasic);
         }
      });
      view.frames(1);
      assertEquals(2, streams.activeStreams.size);
      // After the first frame nothing is visible yet: the streams start faded out.
      assertEquals(0, lit);
      view.frames(40);
      assertTrue(streams.activeStreams.first().tweenValues.value > 0f);
      assertTrue(lit > 0);
      view.frames(120);
      // After 161 frames, about 2.7 s of tween time, both streams have ended and left the active
      // list.
      assertEquals(0, streams.activeStreams.size);
      // both back in the pool, which held one before
      assertEquals(2, streams.pool.getFree());
      assertEquals(0, Gdx.gl.glGetError());
      assertTrue(StandInGL.of(Gdx.gl20).undeclared.isEmpty());
   }
}
