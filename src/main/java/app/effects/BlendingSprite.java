/*
 * Draws a textured quad that can be turned freely in 3D by a quaternion and placed at a depth. It
 * also carries two per-vertex floats, uValue and vValue, which reach the shader as generic
 * attributes. addVertexAttributes declares those two slots, and fillVertices writes four rotated
 * corners plus the two values into them. bindTextures ties the depth mask to blendingEnabled.
 * rotate composes further turns onto the stored rotation, and resetFields restores the initial
 * depth, rotation and blend settings.
 */
package app.effects;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import graphics.sprite.BaseSprite;
import kotlin.jvm.internal.Intrinsics;
import render.AttributeOffsets;
import render.RenderContext;

public class BlendingSprite extends BaseSprite<BlendingSprite> {
   public float depth;
   public int dstFunc = 771;
   /**
    * Starts as the identity, so a new sprite is unturned.
    */
   public final Quaternion rotation = new Quaternion();
   public int srcFunc = 770;
   public float uValue;
   public float vValue;
   public boolean blendingEnabled = true;
   /**
    * Shared scratch objects reused by every instance, so fillVertices and rotate allocate nothing
    * per call.
    */
   public static final Vector3 tmpVector = new Vector3();
   public static final Quaternion tmpQuaternion = new Quaternion();

   static {
      new Vector3();
      new Vector3();
   }

   @Override
   public final void addVertexAttributes(Array<VertexAttribute> attributes) {
      super.addVertexAttributes(attributes);
      // These are two one-float generic attributes added after the base ones. fillVertices writes
      // uValue into the first and vValue into the second for each of the four vertices.
      attributes.add(new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_generic0", 0));
      attributes.add(new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_generic1", 0));
   }

   @Override
   public final void prepare() {
   }

   @Override
   public final int fillVertices(float[] vertices, int offset, AttributeOffsets offsets, int stride) {
      Intrinsics.checkNotNullParameter(vertices, "vertices");
      Intrinsics.checkNotNullParameter(offsets, "offsets");
      super.fillVertices(vertices, offset, offsets, stride);
      // Corners are centered on the texture size, offset by width or height and then scaled. For
      // example, texWidth 10, width 0 and scaleX 2 give left -10 and right 10.
      float left = -this.texWidth / 2.0F;
      float originX = this.width;
      float scaleX = this.scaleX;
      float texWidth = this.texWidth;
      left = (left - originX) * scaleX;
      float right = left + texWidth * scaleX;
      float bottom = -this.texHeight / 2.0F;
      float originY = this.height;
      float scaleY = this.scaleY;
      float texHeight = this.texHeight;
      bottom = (bottom - originY) * scaleY;
      float top = bottom + texHeight * scaleY;
      // Corners go left-bottom, left-top, right-top, right-bottom. Each is rotated about the local
      // origin and then moved by x, y and depth, and vertex k starts at offset + k * stride.
      Vector3 corner = tmpVector;
      corner.set(left, bottom, 0.0F);
      this.rotation.transform(corner);
      vertices[offset] = corner.x + this.x;
      vertices[offset + 1] = corner.y + this.y;
      vertices[offset + 2] = corner.z + this.depth;
      int index = offset + stride;
      corner.set(left, top, 0.0F);
      this.rotation.transform(corner);
      vertices[index] = corner.x + this.x;
      vertices[index + 1] = corner.y + this.y;
      vertices[index + 2] = corner.z + this.depth;
      index += stride;
      corner.set(right, top, 0.0F);
      this.rotation.transform(corner);
      vertices[index] = corner.x + this.x;
      vertices[index + 1] = corner.y + this.y;
      vertices[index + 2] = corner.z + this.depth;
      index += stride;
      corner.set(right, bottom, 0.0F);
      this.rotation.transform(corner);
      vertices[index] = corner.x + this.x;
      vertices[index + 1] = corner.y + this.y;
      vertices[index + 2] = corner.z + this.depth;
      // The same u and v go to all four vertices, so the values are constant across the quad.
      int uIndex = offsets.generic0Offset + offset;
      vertices[uIndex] = this.uValue;
      vertices[uIndex + stride] = this.uValue;
      vertices[uIndex + stride * 2] = this.uValue;
      vertices[uIndex + stride * 3] = this.uValue;
      int vIndex = offset + offsets.generic1Offset;
      vertices[vIndex] = this.vValue;
      vertices[vIndex + stride] = this.vValue;
      vertices[vIndex + stride * 2] = this.vValue;
      vertices[vIndex + stride * 3] = this.vValue;
      // Reports four vertices written.
      return 4;
   }

   @Override
   public final boolean bindTextures(RenderContext context, int index, int count) {
      boolean changed = super.bindTextures(context, index, count);
      boolean blending = this.blendingEnabled;
      // The depth mask is on only when blending is off, and it is written only when it differs, so
      // the caller learns whether state changed.
      boolean depthMask = !blending;
      RenderContext.DepthState depthState = context.renderState;
      boolean depthChanged;
      if(depthState.depthMask != depthMask) {
         depthState.depthMask = depthMask;
         depthChanged = true;
      } else {
         depthChanged = false;
      }

      boolean result = changed | depthChanged;
      // ORs the texture and depth-mask flags, plus the flag returned by setBlendFunction when that
      // call is made.
      return !blending ? result | context.setBlendFunction(this.srcFunc, this.dstFunc) : result;
   }

   @Override
   public void resetFields() {
      super.resetFields();
      this.depth = 0.0F;
      // Back to the identity quaternion (x, y, z = 0, w = 1), matching the field defaults.
      this.rotation.set(0.0F, 0.0F, 0.0F, 1.0F);
      this.blendingEnabled = true;
      this.srcFunc = 770;
      this.dstFunc = 771;
   }

   @Override
   public final boolean usesDepth() {
      // fillVertices writes a z component, so this sprite always asks for depth handling.
      return true;
   }

   public final void rotate(Vector3 axis, float degrees) {
      Quaternion rotation = this.rotation;
      Quaternion tmp = tmpQuaternion;
      tmp.getClass();
      // Degrees become radians for setFromAxisRad, so 90 becomes about 1.5708. The result is
      // multiplied onto rotation from the right, so delta turns about the sprite's own
      // already-turned axes.
      Quaternion delta = tmp.setFromAxisRad(axis.x, axis.y, axis.z, degrees * 0.017453292F);
      // All components are copied to locals first, because each new component needs the old values
      // of the others.
      float w = rotation.w;
      float deltaX = delta.x;
      float x = rotation.x;
      float deltaW = delta.w;
      float y = rotation.y;
      float deltaZ = delta.z;
      float z = rotation.z;
      float deltaY = delta.y;
      // rotation = rotation * delta
      rotation.x = y * deltaZ + (x * deltaW + w * deltaX) - z * deltaY;
      rotation.y = z * deltaX + (y * deltaW + w * deltaY) - x * deltaZ;
      rotation.z = x * deltaY + (z * deltaW + w * deltaZ) - y * deltaX;
      rotation.w = w * deltaW - x * deltaX - y * deltaY - z * deltaZ;
   }
}
