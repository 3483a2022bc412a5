/*
 * Call resize first, because capture and swap stay null until then. Each frame, call begin, draw,
 * call end, and then call render while the screen is the target. render blurs capture horizontally
 * into swap and then vertically back into capture, so the blurred image always ends up in capture
 * before it is drawn over the screen. swap never gets a depth attachment, because only full-screen
 * quads are drawn into it.
 */
package post;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import app.effects.FrameBufferGenerator;

/**
 * Captures what is drawn between begin and end into a small frame buffer, blurs it with a
 * two-pass gaussian, and draws it over the screen through a shader, blended as configured.
 */
public final class PostProcessor implements Disposable {
   /** Whether begin clears the capture. */
   public boolean autoClear = true;
   private float radius;
   private final boolean depth;
   private final ShaderProgram blur = new ShaderProgram(Gdx.files.internal("blur.vert"), Gdx.files.internal("blur.frag"));
   private final BlendPass pass = new BlendPass();
   private ShaderProgram shader;
   private FrameBuffer capture;
   private FrameBuffer swap;

   /** @param radius the blur radius in pixels of the capture */
   public PostProcessor(float radius, boolean depth) {
      this.radius = radius;
      this.depth = depth;
   }

   public void configure(int srcFunc, boolean blending, int dstFunc) {
      pass.blending = blending;
      // Colour and alpha share one pair of factors. These factors affect only render's final draw,
      // because the blur passes run with blending off.
      pass.srcRgb = pass.srcAlpha = srcFunc;
      pass.dstRgb = pass.dstAlpha = dstFunc;
   }

   /** @param radius the blur radius in pixels of the capture */
   public void setBlurRadius(float radius) {
      this.radius = radius;
   }

   /** Sizes the capture to shortSide pixels along the screen's shorter side. */
   public void resize(int shortSide, int width, int height) {
      dispose(capture);
      dispose(swap);
      // Example: shortSide 256 on a 1080 × 1920 screen gives a scale of 0.237 and a 256 × 455
      // capture, which keeps the screen's aspect ratio.
      float scale = (float) shortSide / Math.min(width, height);
      // max(1, …) keeps a very small side from rounding down to zero.
      int w = Math.max(1, Math.round(width * scale));
      int h = Math.max(1, Math.round(height * scale));
      capture = FrameBufferGenerator.create(w, h, depth);
      swap = FrameBufferGenerator.create(w, h, false);
   }

   public void begin() {
      capture.begin();
      // With autoClear off, new drawing lands on top of the blurred image that the last render
      // left in capture.
      if (autoClear) {
         Gdx.gl.glClearColor(0, 0, 0, 0);
         Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
      }
   }

   public void end() {
      capture.end();
   }

   /** The shader that draws the blurred capture on screen; null draws it as it is. */
   public void setShader(ShaderProgram shader) {
      this.shader = shader;
   }

   public void render() {
      // Converts the pixel radius into texture units: 6 pixels across a 256-pixel-wide capture is
      // about 0.0234.
      blurInto(capture, swap, radius / capture.getWidth(), 0);
      blurInto(swap, capture, 0, radius / capture.getHeight());
      capture.getColorBufferTexture().bind(0);
      ShaderProgram finalShader = shader != null ? shader : blur;
      finalShader.bind();
      finalShader.setUniformi("u_texture", 0);
      if (shader == null) {
         // Clears the direction that the vertical pass left set on the blur program.
         blur.setUniformf("u_direction", 0, 0);
      }
      pass.apply(finalShader);
   }

   private void blurInto(FrameBuffer from, FrameBuffer to, float stepX, float stepY) {
      to.begin();
      from.getColorBufferTexture().bind(0);
      blur.bind();
      blur.setUniformi("u_texture", 0);
      // The shader receives a third of the step, so the 0.0234 example becomes 0.0078, which is
      // two pixels.
      blur.setUniformf("u_direction", stepX / 3, stepY / 3);
      boolean blending = pass.blending;
      // Blending is turned off so each pass overwrites its target; the saved flag is then restored
      // for the final draw.
      pass.blending = false;
      pass.apply(blur);
      pass.blending = blending;
      to.end();
   }

   /**
    * Checks for null because capture and swap are null until the first resize.
    */
   private static void dispose(Disposable disposable) {
      if (disposable != null) {
         disposable.dispose();
      }
   }

   @Override
   public void dispose() {
      dispose(capture);
      dispose(swap);
      blur.dispose();
      pass.dispose();
   }
}
