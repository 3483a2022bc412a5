/*
 * Drives three palette effects frame by frame inside a libGDX view and records what they send
 * towards the GPU. Each test replaces the shared frame runnable, which the view's render callback
 * runs once per frame, so a test's per-frame logic runs only during view.frames calls. startView
 * has already run one frame, so create has built the Assets before any test body uses them. The
 * edges, glyphX and styles lists collect values from overridden batch, shader and visualizer
 * methods; the assertions read them afterwards, together with the StandInGL draw counter and the
 * GL error flag.
 */
package app.theme.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.tordevan.evtarel.core.Assets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import batch.CompliantBatch;
import effects.FlashEffect;
import graphics.sprite.RotatedSprite;
import standin.LibGdxView;
import standin.StandInGL;

/**
 * The title scroller, the style transition and the flash in the libGDX view on the GPU stand-in,
 * each driven per frame as the Visualizer drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
   /**
    * Pairs of [list size at the call, value] for every u_edge1 set; a null entry marks the frame
    * on which the style was swapped, so indexOf(null) gives the swap frame.
    */
   private final List<float[]> edges = new ArrayList<>();
   /**
    * The x translation of the batch transform at each draw call, used to tell moving glyphs from
    * static ones.
    */
   private final List<Float> glyphX = new ArrayList<>();
   private final List<BaseRenderer.RenderStyle> styles = new ArrayList<>();
   private LibGdxView view;
   private Assets assets;
   /**
    * Starts as a no-op so the frame run in startView draws nothing.
    */
   private Runnable frame = () -> {};

   @Before
   public void startView() {
      view = new LibGdxView(new ApplicationAdapter() {
         @Override
         public void create() {
            assets = new Assets();
         }

         @Override
         public void render() {
            frame.run();
         }
      });
      // One frame lets ApplicationAdapter.create run, so assets is set before any test uses it.
      view.frames(1);
   }

   @Test
   public void titleScrollerShowsTheGivenArtistAndTrackScrollsThemAndFadesOut() {
      TitleScroller titles = new TitleScroller(assets);
      titles.resize(720, 1280);
      // Records M03 of the transform matrix, its x translation, before passing each draw on
      // unchanged.
      CompliantBatch<RotatedSprite> batch = new CompliantBatch<RotatedSprite>() {
         @Override
         public void draw(Texture texture, float[] vertices, int offset, int count) {
            glyphX.add(getTransformMatrix().val[Matrix4.M03]);
            super.draw(texture, vertices, offset, count);
         }
      };
      // Per frame, the clock is updated, artistPos moves by +72 units a second and trackPos by
      // -48, and both lines are drawn in white at full alpha.
      frame = () -> {
         float dt = Gdx.graphics.getDeltaTime();
         titles.clock.update(titles, dt);
         titles.artistPos.value += 72 * dt;
         titles.trackPos.value -= 48 * dt;
         titles.draw(batch, Color.WHITE, Color.WHITE, 1f, 1f, false, 0f);
      };
      titles.pendingArtist = "Artist";
      titles.pendingTrack = "Track";
      // Both lines are advanced from their pending text, so the clock starts showing them.
      titles.advance(titles.artistState);
      titles.advance(titles.trackState);
      view.frames(80);
      assertEquals("Artist", titles.artistText);
      assertEquals("Track", titles.trackText);
      assertEquals(1f, titles.artistState.value, 0f);
      assertEquals(1f, titles.trackState.value, 0f);
      glyphX.clear();
      view.frames(2);
      // More than four draws, and a first glyph x that differs from a middle one, show the text is
      // scrolling.
      assertTrue(glyphX.size() > 4 && !glyphX.get(0).equals(glyphX.get(glyphX.size() / 2)));

      // update starts the fade out; after 40 frames both state values must be back at 0, and one
      // more frame must issue no draws at all.
      titles.update();
      view.frames(40);
      glyphX.clear();
      view.frames(1);
      assertEquals(0f, titles.artistState.value + titles.trackState.value, 0f);
      assertEquals(1, titles.artistState.state);
      assertTrue(glyphX.isEmpty());
      // An error code of 0 shows that no GL call in these frames raised an error.
      assertEquals(0, Gdx.gl.glGetError());
   }

   @Test
   public void transitionBlendsFromTheOldStyleToTheNew() {
      assets.sTransition = new ShaderProgram(Gdx.files.internal("transition.vert"), Gdx.files.internal("transition.frag")) {
         @Override
         public void setUniformf(String name, float value) {
            super.setUniformf(name, value);
            if (name.equals("u_edge1")) edges.add(new float[] {edges.size(), value});
         }
      };
      // setStyle records the style and pushes null into edges, marking the swap frame.
      TransitionEffect transition = new TransitionEffect(new VisualizerBase() {
         @Override
         public void setStyle(BaseRenderer.RenderStyle style) {
            styles.add(style);
            edges.add(null);
         }
      });
      // While a mode is pending and active is false, progress runs to 0.3 s as the old style is
      // covered. Once progress passes 0.3, the new style is set, mode is cleared and active is
      // set, so the next 0.3 s uncover it with newStyle true. After that, active is false again
      // and nothing more runs. At 1/60 s a frame, each half takes about 18 to 19 frames, so 45
      // frames cover both.
      frame = () -> {
         boolean newStyle = transition.active;
         if (newStyle || transition.mode != null) {
            transition.progress += Gdx.graphics.getDeltaTime();
            // smooth eases the share of 0.3 s elapsed, clamped to 1, into the 0..1 amount given to
            // applyTransition.
            transition.applyTransition(Interpolation.smooth.apply(Math.min(transition.progress / 0.3f, 1f)), newStyle, assets);
            if (transition.progress > 0.3f) {
               if (!newStyle) transition.visualizer.setStyle(transition.mode);
               transition.mode = null;
               transition.active = !newStyle;
               transition.progress = 0;
            }
         }
      };
      // The starting draw count, so that the later difference counts only this test's draws.
      int draws = StandInGL.of(Gdx.gl20).draws;
      transition.mode = BaseRenderer.RenderStyle.Strings;
      view.frames(45);
      assertEquals(List.of(BaseRenderer.RenderStyle.Strings), styles);
      int swap = edges.indexOf(null);
      assertEquals(0.3f, swap / 60f, 0.02f);
      // Half the diagonal of the 720 by 1280 view, the distance from the centre to a corner that
      // the edge must reach to cover everything.
      float radius = (float) Math.hypot(720, 1280) / 2;
      // the old style is covered from the centre out, then the new one uncovered the same way
      assertTrue(edges.get(0)[1] < 0.1f * radius && edges.get(swap - 1)[1] >= radius);
      assertTrue(edges.get(swap + 1)[1] < 0.2f * radius && edges.get(edges.size() - 1)[1] >= radius);
      assertNull(transition.mode);
      // One draw per recorded edge; the null pushed by setStyle is not a draw, hence size minus
      // one.
      assertTrue(!transition.active && StandInGL.of(Gdx.gl20).draws - draws == edges.size() - 1);
      assertEquals(0, Gdx.gl.glGetError());
   }

   @Test
   public void flashShowsThenFades() {
      FlashEffect flash = new FlashEffect();
      List<Float> alphas = new ArrayList<>();
      // Once elapsed reaches duration, nothing more is drawn. While hold remains, alpha is 1;
      // after that, alpha is 1 - fade(elapsed / duration), and elapsed grows only once hold has
      // run out. At 1/60 s a frame, the 0.2 s hold is about 12 frames and the 0.5 s fade about 30,
      // so roughly 42 alphas are recorded, fewer than 50.
      frame = () -> {
         if (flash.elapsed >= flash.duration) return;
         float dt = Gdx.graphics.getDeltaTime();
         if (flash.hold > 0) flash.hold -= dt;
         Color color = flash.color;
         color.a = flash.hold > 0 ? 1f : 1f - Interpolation.fade.apply(flash.elapsed / flash.duration);
         if (flash.shader == null) {
            // The shader is built on the first frame only; a non-pedantic fetch returns -1 instead
            // of throwing when the uniform is missing.
            flash.shader = new ShaderProgram("attribute vec4 a_position;\nvoid main() { gl_Position = a_position; }\n",
                  "uniform vec4 u_color;\nvoid main() { gl_FragColor = u_color; }\n");
            flash.uniformLocation = flash.shader.fetchUniformLocation("u_color", false);
         }
         flash.shader.bind();
         flash.shader.setUniformf(flash.uniformLocation, color.r, color.g, color.b, color.a);
         // One blend pass a frame is one draw a frame, which the final check against alphas.size()
         // relies on.
         flash.blendPass.apply(flash.shader);
         alphas.add(color.a);
         if (flash.hold <= 0) flash.elapsed += dt;
      };
      int draws = StandInGL.of(Gdx.gl20).draws;
      flash.duration = 0.5f;
      flash.hold = 0.2f;
      view.frames(60);
      // Frame 10 is still inside the 0.2 s hold, so alpha is exactly 1.
      assertEquals(1f, alphas.get(10), 0f);
      assertTrue(alphas.get(20) < 0.95f && alphas.get(30) < alphas.get(20));
      assertTrue(alphas.get(alphas.size() - 1) < 0.05f && alphas.size() < 50);
      assertEquals(alphas.size(), StandInGL.of(Gdx.gl20).draws - draws);
      assertEquals(0, Gdx.gl.glGetError());
   }
}
