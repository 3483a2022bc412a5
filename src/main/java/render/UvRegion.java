/*
 * Four mutable floats, all 0 until set, naming the corners (u, v) and (u2, v2).
 */
package render;

/** Texture coordinates of one texture slot of a batchable. */
public class UvRegion {
   public float u;
   public float v;
   public float u2;
   public float v2;
}
