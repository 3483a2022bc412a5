/*
 * Holds per-vertex float offsets for one vertex layout. The constructor sets the colour and
 * texture offsets; the two generic offsets stay 0 until something assigns them.
 */
package render;

/** Where each attribute sits within one vertex, in floats from the vertex's first float. */
public final class AttributeOffsets {
   public int colorOffset;
   public int textureCoordinatesOffset;
   public int generic0Offset;
   public int generic1Offset;

   public AttributeOffsets(int colorOffset, int textureCoordinatesOffset) {
      this.colorOffset = colorOffset;
      this.textureCoordinatesOffset = textureCoordinatesOffset;
   }
}
