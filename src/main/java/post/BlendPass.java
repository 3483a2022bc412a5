/*
 * Holds a static four-vertex mesh and a set of blend factors. apply sets the GL blend state, binds
 * the shader and draws the quad as a triangle fan. apply leaves that blend state in place
 * afterwards, so later GL draws inherit it.
 */
package post;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

/**
 * Draws one quad over the whole screen with a shader: a_position runs -1..1 and a_texCoord0 0..1.
 * With blending on, the given blend function applies; otherwise the quad covers what is there.
 */
public final class BlendPass implements Disposable {
   public boolean blending;
   public int srcRgb = GL20.GL_SRC_ALPHA;
   public int dstRgb = GL20.GL_ONE_MINUS_SRC_ALPHA;
   public int srcAlpha = GL20.GL_SRC_ALPHA;
   public int dstAlpha = GL20.GL_ONE_MINUS_SRC_ALPHA;
   private final Mesh quad = new Mesh(true, 4, 0,
         new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
         new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));

   public BlendPass() {
      // Each vertex is x, y, u, v, in counter-clockwise order from the bottom-left. v rises with
      // y, which matches GL's layout of frame-buffer textures, so a captured buffer comes out
      // upright.
      quad.setVertices(new float[] {-1, -1, 0, 0, 1, -1, 1, 0, 1, 1, 1, 1, -1, 1, 0, 1});
   }

   public void apply(ShaderProgram shader) {
      if (blending) {
         Gdx.gl.glEnable(GL20.GL_BLEND);
         // Separate factors let alpha blend differently from colour; the defaults give plain
         // source-over blending for both.
         Gdx.gl.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
      } else {
         Gdx.gl.glDisable(GL20.GL_BLEND);
      }
      shader.bind();
      quad.render(shader, GL20.GL_TRIANGLE_FAN);
   }

   @Override
   public void dispose() {
      quad.dispose();
   }
}
