/*
 * Records blend, depth and texture state as plain fields without making any GL call. The blend
 * setter reports whether the new pair differs from the old one.
 */
package render;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

/**
 * The state a batch draws its batchables with. Batchables compare and change it; the batch applies
 * it when it draws.
 */
public final class RenderContext {
   public final DepthState renderState = new DepthState();
   public int blendSrc = GL20.GL_SRC_ALPHA;
   public int blendDst = GL20.GL_ONE_MINUS_SRC_ALPHA;

   /** Returns whether the blend function changed. */
   public boolean setBlendFunction(int src, int dst) {
      // Example: from the defaults, setBlendFunction(GL_SRC_ALPHA, GL_ONE) returns true, and the
      // same call repeated returns false.
      boolean changed = src != blendSrc || dst != blendDst;
      blendSrc = src;
      blendDst = dst;
      return changed;
   }

   /**
    * Unlike the blend setter, this setter does not report whether the value changed.
    */
   public void setDepthMask(boolean depthMask) {
      renderState.depthMask = depthMask;
   }

   /** The depth mask, the depth test and the texture units. */
   public static final class DepthState {
      public boolean depthMask = true;
      /** Whether the depth test is on. */
      public boolean flag;
      public final TextureBinder textureBinder = new TextureBinder();
   }

   /** The texture wanted on each texture unit. */
   public static final class TextureBinder {
      /**
       * Eight units; an index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
       */
      private final Texture[] units = new Texture[8];

      public Texture get(int unit) {
         return units[unit];
      }

      public void bind(int unit, Texture texture) {
         units[unit] = texture;
      }

      public void unbind(int unit) {
         units[unit] = null;
      }
   }
}
