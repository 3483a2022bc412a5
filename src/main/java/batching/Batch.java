/*
 * Fills one indexed mesh whose layout, stride and index pattern come from a prototype batchable at
 * construction. The call order is setShader and setProjection, then begin, then draw or obtain,
 * then end. begin throws if drawing has already begun, and put throws outside begin and end. flush
 * replays the state captured from the first batchable of each run before drawing, and end restores
 * depth writes on, depth test off and blending off.
 */
package batching;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import batch.Batcher;
import render.AttributeOffsets;
import render.RenderContext;

/**
 * A batch of batchables that lay out their own vertices, 3D ones such as BlendingSprite too: the
 * mesh takes the attributes the batchable type declares, and the batch draws with the caller's
 * shader and projection in the render state the batchables ask for (texture, blend function,
 * depth mask and depth test). A run of batchables goes out in one draw until that state changes or
 * the mesh is full.
 */
public final class Batch<T extends Batcher.Batchable> implements Batcher<T>, Disposable {
   private final Mesh mesh;
   private final float[] vertices;
   private final int stride;
   private final AttributeOffsets offsets;
   private final RenderContext context = new RenderContext();
   private final Matrix4 projection = new Matrix4();
   private final Pool<T> pool;
   private ShaderProgram shader;
   private T pending;
   /**
    * Vertices written since the last flush, not floats or quads.
    */
   private int count;
   private boolean drawing;
   // the state the vertices in the mesh are drawn with
   private Texture texture;
   private int blendSrc;
   private int blendDst;
   private boolean depthMask;
   private boolean depthTest;

   /**
    * @param maxVertices vertices the mesh holds, 4 a quad
    * @param poolSize batchables the pool of obtain() makes up front
    */
   public Batch(int maxVertices, int poolSize, final Class<T> type) {
      pool = new Pool<T>(Math.max(16, poolSize)) {
         @Override
         protected T newObject() {
            try {
               return ClassReflection.newInstance(type);
            } catch (ReflectionException e) {
               throw new IllegalArgumentException("Cannot make a " + type.getName(), e);
            }
         }
      };
      for (int i = 0; i < poolSize; i++) {
         pool.free(pool.obtain());
      }
      // Borrowed only to read the attribute layout and index pattern, then returned to the pool.
      T prototype = pool.obtain();
      Array<VertexAttribute> attributes = new Array<>(VertexAttribute.class);
      prototype.addVertexAttributes(attributes);
      VertexAttributes layout = new VertexAttributes(attributes.toArray());
      // vertexSize is in bytes. A 3-float position, packed colour and 2-float texture coordinates,
      // in that order, give 24, so stride is 6 floats, colour sits at float 3 and texture
      // coordinates at float 4.
      stride = layout.vertexSize / 4;
      offsets = new AttributeOffsets(0, 0);
      for (VertexAttribute attribute : layout) {
         if (attribute.usage == VertexAttributes.Usage.ColorPacked) offsets.colorOffset = attribute.offset / 4;
         else if (attribute.usage == VertexAttributes.Usage.TextureCoordinates && attribute.unit == 0) offsets.textureCoordinatesOffset = attribute.offset / 4;
         else if (attribute.alias.equals("a_generic0")) offsets.generic0Offset = attribute.offset / 4;
         else if (attribute.alias.equals("a_generic1")) offsets.generic1Offset = attribute.offset / 4;
      }
      // Six indices per four vertices: maxVertices 4000 gives 6000, and leftover vertices short of
      // a quad get none.
      short[] indices = new short[maxVertices / 4 * 6];
      prototype.fillIndices(indices);
      pool.free(prototype);
      vertices = new float[maxVertices * stride];
      mesh = new Mesh(false, maxVertices, indices.length, layout);
      mesh.setIndices(indices);
   }

   public void setProjection(Matrix4 projection) {
      // Copied into the field and sent to the shader only in begin, so a change made after begin
      // reaches the shader at the next begin.
      this.projection.set(projection);
   }

   public void setShader(ShaderProgram shader) {
      this.shader = shader;
   }

   /** The shader set for this batch; drawing needs one. */
   public ShaderProgram requireShader() {
      if (shader == null) {
         throw new IllegalStateException("Batch needs a shader: call setShader first.");
      }
      return shader;
   }

   public void begin() {
      if (drawing) {
         throw new IllegalStateException("Batch.end must be called before begin.");
      }
      drawing = true;
      ShaderProgram program = requireShader();
      program.bind();
      program.setUniformMatrix("u_projTrans", projection);
      program.setUniformi("u_texture", 0);
   }

   @Override
   public void draw(T batchable) {
      drawPending();
      put(batchable);
   }

   @Override
   public T obtain() {
      drawPending();
      pending = pool.obtain();
      pending.onAttach();
      return pending;
   }

   public void end() {
      drawPending();
      flush();
      drawing = false;
      Gdx.gl.glDepthMask(true);
      Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
      Gdx.gl.glDisable(GL20.GL_BLEND);
   }

   private void drawPending() {
      T batchable = pending;
      if (batchable != null) {
         pending = null;
         put(batchable);
         // It goes back to the pool only after its vertices are copied, since a freed Poolable is
         // reset.
         batchable.onDetach();
         pool.free(batchable);
      }
   }

   private void put(Batcher.Batchable batchable) {
      if (!drawing) {
         throw new IllegalStateException("Batch.begin must be called before draw.");
      }
      batchable.prepareContext(context);
      int remaining = vertices.length / stride - count;
      // Flushes when bindTextures reports a change or when fewer vertices are free than one sprite
      // needs. For example, 2 free with 4 needed flushes first, so a quad is never split across
      // draws.
      if (batchable.bindTextures(context, remaining, 1) || remaining < batchable.getVerticesPerSprite()) {
         flush();
      }
      // The run's state is taken from its first batchable, just after a flush or at the start, and
      // is used for the whole run.
      if (count == 0) {
         texture = context.renderState.textureBinder.get(0);
         blendSrc = context.blendSrc;
         blendDst = context.blendDst;
         depthMask = context.renderState.depthMask;
         depthTest = context.renderState.flag;
      }
      // fillVertices returns the number of vertices written, so count * stride is the next free
      // float.
      count += batchable.fillVertices(vertices, count * stride, offsets, stride);
   }

   private void flush() {
      if (count == 0) {
         return;
      }
      // A null texture leaves whatever is already bound on unit 0.
      if (texture != null) {
         texture.bind(0);
      }
      // Blending is on for every run; only the factors come from the run.
      Gdx.gl.glEnable(GL20.GL_BLEND);
      Gdx.gl.glBlendFunc(blendSrc, blendDst);
      Gdx.gl.glDepthMask(depthMask);
      if (depthTest) {
         Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
      } else {
         Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
      }
      mesh.setVertices(vertices, 0, count * stride);
      // count / 4 * 6 indices are drawn: 3 quads are 12 vertices and draw 18 indices.
      mesh.render(shader, GL20.GL_TRIANGLES, 0, count / 4 * 6);
      count = 0;
   }

   @Override
   public void dispose() {
      mesh.dispose();
   }
}
