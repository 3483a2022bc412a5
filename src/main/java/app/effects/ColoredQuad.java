/*
 * Draws a four-cornered shape whose corners can be placed freely, with a separate packed color per
 * vertex. It uses inherited state for position, origin, scale, rotation and texture regions. The
 * corner fields hold local coordinates; fillVertices shifts them by the width and height fields,
 * scales, rotates and then moves them by x plus width and y plus height. Most color setters keep
 * all four vertex colors equal. setGradientColors instead gives the two left vertices one color
 * and the two right vertices another.
 */
package app.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import graphics.sprite.BaseSprite;
import graphics.sprite.RotatedSprite;
import kotlin.jvm.internal.Intrinsics;
import render.AttributeOffsets;
import render.UvRegion;

public class ColoredQuad extends RotatedSprite {
   public float x1;
   public float y0;
   public float x2;
   public float y3;
   public float x3;
   public float x0;
   /**
    * fillVertices writes colorG to vertex 0, color to vertex 1, colorR to vertex 2 and colorB to
    * vertex 3.
    */
   public float colorR;
   public float colorG;
   public float colorB;
   public float y1;
   public float y2;

   public ColoredQuad() {
      Color white = Color.WHITE;
      this.colorR = white.toFloatBits();
      this.colorG = white.toFloatBits();
      this.colorB = white.toFloatBits();
      // The default corners form a unit square centered on the origin, listed bottom-left,
      // top-left, top-right, bottom-right.
      this.x0 = -0.5F;
      this.y0 = -0.5F;
      this.x1 = -0.5F;
      this.y1 = 0.5F;
      this.x2 = 0.5F;
      this.y2 = 0.5F;
      this.x3 = 0.5F;
      this.y3 = -0.5F;
   }

   // Replaces the alpha byte of a packed color.
   public static float packColorAlpha(float packedColor, float alpha) {
      int bits = Float.floatToRawIntBits(packedColor);
      // The low 24 bits of the input survive and (int)(alpha * 255) goes in the top byte; for
      // example, alpha 0.5 puts 127 there before the last mask.
      return Float.intBitsToFloat(((bits | (int) ((bits >>> 24) * 1.003937F) << 24)
              & 0xffffff | (int) (alpha * 255) << 24) & 0xfeffffff);
   }

   @Override
   public final int fillVertices(float[] vertices, int offset, AttributeOffsets offsets, int stride) {
      Intrinsics.checkNotNullParameter(vertices, "vertices");
      Intrinsics.checkNotNullParameter(offsets, "offsets");
      // Unless the UVs were set by hand, the texture size comes from the first region's UV span
      // times the texture's pixel size. For example, u from 0 to 0.5 on a 256-wide texture gives
      // texWidth 128. An empty region list leaves the size unchanged.
      if(!this.uvOverridden) {
         UvRegion[] regions = this.quads;
         Intrinsics.checkNotNullExpressionValue(regions, "regions");
         if(!(regions.length == 0)) {
            UvRegion first = this.quads[0];
            this.texWidth = (first.u2 - first.u) * this.textures[0].getWidth();
            this.texHeight = (first.v2 - first.v) * this.textures[0].getHeight();
         }
      }

      int colorIndex = offset + offsets.colorOffset;
      vertices[colorIndex] = this.colorG;
      colorIndex += stride;
      vertices[colorIndex] = this.color;
      colorIndex += stride;
      vertices[colorIndex] = this.colorR;
      vertices[colorIndex + stride] = this.colorB;
      int uvIndex = offset + offsets.textureCoordinatesOffset;
      UvRegion[] regions = this.quads;
      Intrinsics.checkNotNullExpressionValue(regions, "regions");

      // Each region adds one u,v pair per vertex, so several regions sit side by side in each
      // vertex's texture slot, 2 floats apart. Vertex 0 gets (u, v2), vertex 1 (u, v), vertex 2
      // (u2, v) and vertex 3 (u2, v2).
      for(UvRegion region : regions) {
         float u = region.u;
         float v = region.v;
         float u2 = region.u2;
         float v2 = region.v2;
         vertices[uvIndex] = u;
         vertices[uvIndex + 1] = v2;
         int index = uvIndex + stride;
         vertices[index] = u;
         vertices[index + 1] = v;
         index += stride;
         vertices[index] = u2;
         vertices[index + 1] = v;
         index += stride;
         vertices[index] = u2;
         vertices[index + 1] = v2;
         uvIndex += 2;
      }

      // Corners are made relative to the origin taken from width and height, then scaled and
      // rotated, then moved by x plus that origin. For example, x0 -0.5, width 0, scaleX 2 and x
      // 10 give 9.
      float x = this.x;
      float originX = this.width;
      float worldOriginX = x + originX;
      float y = this.y;
      float originY = this.height;
      float worldOriginY = y + originY;
      float x0 = this.x0 - originX;
      float y0 = this.y0 - originY;
      float x1 = this.x1 - originX;
      float y1 = this.y1 - originY;
      float x2 = this.x2 - originX;
      float y2 = this.y2 - originY;
      float x3 = this.x3 - originX;
      float y3 = this.y3 - originY;
      float scaleX = this.scaleX;
      // Scaling is skipped at scale 1 and rotation at 0 degrees, since neither would change the
      // corners.
      if(!(scaleX == 1.0F)) {
         x0 *= scaleX;
         x1 *= scaleX;
         x2 *= scaleX;
         x3 *= scaleX;
      }

      float scaleY = this.scaleY;
      if(!(scaleY == 1.0F)) {
         y0 *= scaleY;
         y1 *= scaleY;
         y2 *= scaleY;
         y3 *= scaleY;
      }

      float rotation = this.rotation;
      if(!(rotation == 0.0F)) {
         float cos = MathUtils.cosDeg(rotation);
         float sin = MathUtils.sinDeg(this.rotation);
         // Rotated x values go into temporaries because each new y still needs the corner's
         // unrotated x. Positive degrees turn counter-clockwise, so at 90 the corner (1, 0) ends
         // at (0, 1).
         float rotatedX0 = cos * x0 - sin * y0;
         y0 = y0 * cos + x0 * sin;
         float rotatedX1 = cos * x1 - sin * y1;
         y1 = y1 * cos + x1 * sin;
         float rotatedX2 = cos * x2 - sin * y2;
         y2 = y2 * cos + x2 * sin;
         float rotatedX3 = cos * x3 - sin * y3;
         y3 = cos * y3 + sin * x3;
         x3 = rotatedX3;
         x2 = rotatedX2;
         x1 = rotatedX1;
         x0 = rotatedX0;
      }

      vertices[offset] = x0 + worldOriginX;
      vertices[offset + 1] = y0 + worldOriginY;
      int index = offset + stride;
      vertices[index] = x1 + worldOriginX;
      vertices[index + 1] = y1 + worldOriginY;
      index += stride;
      vertices[index] = x2 + worldOriginX;
      vertices[index + 1] = y2 + worldOriginY;
      index += stride;
      vertices[index] = x3 + worldOriginX;
      vertices[index + 1] = y3 + worldOriginY;
      return 4;
   }

   @Override
   public final BaseSprite setPackedColor(float packedColor) {
      // All four vertex colors take the same packed value, which clears any gradient.
      this.color = packedColor;
      this.colorR = packedColor;
      this.colorG = packedColor;
      this.colorB = packedColor;
      return (BaseSprite)this;
   }

   @Override
   public final BaseSprite setColor(Color color) {
      this.setColor2(color);
      return (BaseSprite)this;
   }

   @Override
   public final void setColorRgba(float r, float g, float b, float a) {
      super.setColorRgba(r, g, b, a);
      // The packed value that the base call leaves in color is copied to the other three vertex
      // colors.
      float packed = this.color;
      this.colorR = packed;
      this.colorG = packed;
      this.colorB = packed;
   }

   @Override
   public final BaseSprite setTexSize(float width, float height) {
      // Sets the corner box rather than a texture size, so any custom corners are replaced.
      this.setSize(width, height);
      return (BaseSprite)this;
   }

   public final void setColor2(Color color) {
      Intrinsics.checkNotNullParameter(color, "color");
      float packed = color.toFloatBits();
      this.color = packed;
      this.colorR = packed;
      this.colorG = packed;
      this.colorB = packed;
   }

   public final void setGradientColors(Color leftColor, Color rightColor) {
      Intrinsics.checkNotNullParameter(leftColor, "leftColor");
      Intrinsics.checkNotNullParameter(rightColor, "rightColor");
      float left = leftColor.toFloatBits();
      // The left color goes to vertices 0 and 1 (colorG and color), and the right color to
      // vertices 3 and 2 (colorB and colorR).
      this.colorG = left;
      this.color = left;
      float right = rightColor.toFloatBits();
      this.colorB = right;
      this.colorR = right;
   }

   public final void setCorners(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
      this.x0 = x0;
      this.y0 = y0;
      this.x1 = x1;
      this.y1 = y1;
      this.x2 = x2;
      this.y2 = y2;
      this.x3 = x3;
      this.y3 = y3;
   }

   public final void setSize(float width, float height) {
      // Rebuilds the corners as a box centered on the origin and overwrites any setCorners values.
      // For example, 4 by 2 gives x from -2 to 2 and y from -1 to 1.
      float halfWidth = width / 2.0F;
      float halfHeight = height / 2.0F;
      this.x0 = -halfWidth;
      this.y0 = -halfHeight;
      this.x1 = -halfWidth;
      this.y1 = halfHeight;
      this.x2 = halfWidth;
      this.y2 = halfHeight;
      this.x3 = halfWidth;
      this.y3 = -halfHeight;
   }
}
