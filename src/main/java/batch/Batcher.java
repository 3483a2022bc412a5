/*
 * The contract between a batch and its items. Each batchable declares its vertex attributes,
 * writes its own vertices and indices, binds its textures and may adjust the render context, while
 * the batch decides when to flush. The batches here call onAttach when they hand an item out
 * through obtain, and onDetach once its vertices are written.
 */
package batch;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import render.AttributeOffsets;
import render.RenderContext;

/**
 * A batch of batchables: quads that declare their own vertex attributes and textures and write
 * their own vertices.
 */
public interface Batcher<T extends Batcher.Batchable> {
   /** Draws a batchable the caller keeps. */
   void draw(T batchable);

   /** Hands out a pooled batchable that is drawn once the caller has filled it in. */
   T obtain();

   abstract class Batchable implements Pool.Poolable {
      public abstract int getTextureCount();

      public abstract int getVerticesPerSprite();

      public abstract void addVertexAttributes(Array<VertexAttribute> attributes);

      /**
       * Writes this batchable's vertices, stride floats apart, from offset on, and returns how
       * many it wrote.
       */
      public abstract int fillVertices(float[] vertices, int offset, AttributeOffsets offsets, int stride);

      /**
       * Batch calls this once, on an array of maxVertices / 4 × 6 shorts, so it writes the index
       * pattern for every quad the mesh can hold.
       */
      public abstract void fillIndices(short[] indices);

      /**
       * Points the context's texture units at this batchable's textures; true when the units
       * changed or fewer than 4 vertices fit in the batch.
       */
      public abstract boolean bindTextures(RenderContext context, int remainingVertices, int textureCount);

      /** Adjusts the context before this kind of batchable is drawn. */
      public void prepareContext(RenderContext context) {
      }

      public abstract void resetFields();

      public abstract void onAttach();

      public abstract void onDetach();
   }
}
