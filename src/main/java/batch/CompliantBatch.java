/*
 * Runs batchables through SpriteBatch's own draw path. Each batchable writes one 20-float quad in
 * SpriteBatch's vertex layout, which goes to the vertex-array overload of draw with the texture it
 * bound on unit 0. Obtained sprites come from an internal RotatedSprite pool and are returned to
 * it once drawn.
 */
package batch;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Pool;

import graphics.sprite.RotatedSprite;
import render.AttributeOffsets;
import render.RenderContext;

/**
 * A libGDX SpriteBatch that also draws batchables laid out as its own vertices (position, packed
 * colour, one texture coordinate pair), such as RotatedSprite and ColoredQuad. An obtained sprite
 * is drawn at the next draw, obtain, flush or end, once the caller has filled it in.
 */
public class CompliantBatch<T extends Batcher.Batchable> extends SpriteBatch implements Batcher<T> {
   /**
    * Colour sits at float 2 and texture coordinates at float 3, after x and y; with stride 5 this
    * is SpriteBatch's layout.
    */
   private static final AttributeOffsets OFFSETS = new AttributeOffsets(2, 3);
   private final RenderContext context = new RenderContext();
   private final float[] quad = new float[20];
   private final Pool<RotatedSprite> pool = new Pool<RotatedSprite>() {
      @Override
      protected RotatedSprite newObject() {
         return new RotatedSprite();
      }
   };
   private RotatedSprite pending;
   /** Scratch matrix for callers, e.g. an identity projection for screen-space quads. */
   public final Matrix4 defaultMatrix = new Matrix4();

   /** Sets the colour of the regions drawn next, opaque. */
   public void setColor(float r, float g, float b) {
      setColor(r, g, b, 1f);
   }

   /**
    * Draws a region turned by degrees about its centre so that, at 90, it fills the band from
    * -halfWidth to halfWidth across and from y up to y + height: a column laid on its side.
    */
   public void drawRotated(TextureRegion region, float halfWidth, float y, float height, float degrees) {
      // With halfWidth 0.1, y 0 and height 1, the unturned rectangle spans x -0.5 to 0.5 and y 0.4
      // to 0.6 around (0, 0.5). Turned 90 degrees, it spans x -0.1 to 0.1 and y 0 to 1.
      draw(region, -height / 2f, y + height / 2f - halfWidth, height / 2f, halfWidth, height, 2f * halfWidth, 1f, 1f, degrees);
   }

   @Override
   public void draw(T batchable) {
      drawPending();
      put(batchable);
   }

   @Override
   @SuppressWarnings("unchecked")
   public T obtain() {
      drawPending();
      pending = pool.obtain();
      pending.onAttach();
      return (T) pending;
   }

   @Override
   public void flush() {
      drawPending();
      super.flush();
   }

   @Override
   public void end() {
      drawPending();
      super.end();
   }

   private void drawPending() {
      RotatedSprite sprite = pending;
      if (sprite != null) {
         // Cleared before put because SpriteBatch.draw may call flush, which is overridden to call
         // back here; with pending already null, that call draws nothing a second time.
         pending = null;
         put(sprite);
         sprite.onDetach();
         pool.free(sprite);
      }
   }

   private void put(Batcher.Batchable batchable) {
      batchable.bindTextures(context, 4, 1);
      batchable.fillVertices(quad, 0, OFFSETS, 5);
      super.draw(context.renderState.textureBinder.get(0), quad, 0, quad.length);
   }
}
