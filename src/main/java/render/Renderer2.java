/*
 * A SpriteBatch subclass that adds a shader getter and a full-width draw. The projection field is
 * separate from the batch's own matrix and affects drawing only once a caller passes it to
 * setProjectionMatrix.
 */
package render;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

/**
 * Aurora's full-screen drawer: a sprite batch that draws a texture across the whole width of an
 * identity projection (x from -1 to 1), between two heights.
 */
public final class Renderer2 extends SpriteBatch {
   /** The projection its callers set up (an identity, for drawing in clip space). */
   public final Matrix4 projection = new Matrix4();

   public Renderer2(int size, ShaderProgram defaultShader) {
      super(size, defaultShader);
   }

   public ShaderProgram currentShader() {
      return getShader();
   }

   /** Draws texture from x -1 to 1 and from y to y + height, u from 0 to u2 and v from v to v2. */
   public void drawTexture(Texture texture, float y, float height, float v, float u2, float v2) {
      // With an identity projection, a quad starting at x -1 with width 2 covers the full
      // clip-space width.
      draw(texture, -1f, y, 2f, height, 0f, v, u2, v2);
   }
}
