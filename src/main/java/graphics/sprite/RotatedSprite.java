/*
 * Extends the base sprite with two-dimensional corner positions that are scaled and rotated about
 * a pivot. fillVertices lets the base write color and UVs, then writes x,y for the corners in the
 * order bottom-left, top-left, top-right, bottom-right, matching the base UV order. Depth writes
 * are turned off before drawing.
 */
package graphics.sprite;

import com.badlogic.gdx.math.MathUtils;

import render.AttributeOffsets;
import render.RenderContext;

public class RotatedSprite extends BaseSprite<RotatedSprite> {

    public float rotation;

    @Override
    public final boolean usesDepth() {
        return false;
    }

    @Override
    public int fillVertices(float[] vertices, int offset, AttributeOffsets layout, int base) {
        // The base fill also refreshes texWidth and texHeight, which the corner math below needs.
        super.fillVertices(vertices, offset, layout, base);

        // width and height act as the pivot offset from (x,y). With x=10 and width=4, cx=14 and
        // xbl=-4, so the left edge stays at 10.
        float cx = this.x + this.width;
        float cy = this.y + this.height;

        // corners relative to (cx, cy): bottom-left and top-right
        float xbl = -this.width;
        float ybl = -this.height;
        // With texWidth=20 in that example, xtr=16, so the right edge lands at 30.
        float xtr = this.texWidth - this.width;
        float ytr = this.texHeight - this.height;
        float scaleX = this.scaleX;
        // Scaling is about the pivot, not about (x,y).
        if (scaleX != 1.0F || this.scaleY != 1.0F) {
            xbl *= scaleX;
            float scaleY = this.scaleY;
            ybl *= scaleY;
            xtr *= scaleX;
            ytr *= scaleY;
        }

        float rotation = this.rotation;
        float xtl;
        float ytl;
        float xbr;
        float ybr;
        // The rotation is in degrees and turns counter-clockwise: x' = x·cos − y·sin and y' =
        // x·sin + y·cos. The top-left corner is rotated from (xbl, ytr).
        if (rotation != 0.0F) {
            float cos = MathUtils.cosDeg(rotation);
            float sin = MathUtils.sinDeg(this.rotation);
            float cosXbl = cos * xbl;
            float rotatedXbl = cosXbl - sin * ybl;
            float sinXbl = xbl * sin;
            ybl = ybl * cos + sinXbl;
            float sinYtr = sin * ytr;
            xtl = cosXbl - sinYtr;
            float cosYtr = ytr * cos;
            ytl = sinXbl + cosYtr;
            float rotatedXtr = cos * xtr - sinYtr;
            ytr = cosYtr + sin * xtr;
            // the fourth corner completes the parallelogram
            ybr = ytr - (ytl - ybl);
            xbl = rotatedXbl;
            xbr = rotatedXtr - xtl + rotatedXbl;
            xtr = rotatedXtr;
        } else {
            // Without rotation, the corners share edges: top-left takes bl's x and tr's y.
            ytl = ytr;
            xtl = xbl;
            ybr = ybl;
            xbr = xtr;
        }

        // Positions go at the start of each vertex, in the same corner order as the base UVs.
        vertices[offset] = xbl + cx;
        vertices[offset + 1] = ybl + cy;

        offset += base;
        vertices[offset] = xtl + cx;
        vertices[offset + 1] = ytl + cy;

        offset += base;
        vertices[offset] = xtr + cx;
        vertices[offset + 1] = ytr + cy;

        offset += base;
        vertices[offset] = xbr + cx;
        vertices[offset + 1] = ybr + cy;
        return 4;
    }

    @Override
    public final void prepareContext(RenderContext context) {
        // Matches usesDepth returning false.
        if (context.renderState.depthMask) {
            context.renderState.depthMask = false;
        }
    }

    @Override
    public final void prepare() {}

    @Override
    public final void resetFields() {
        // Also clears rotation, so a pooled sprite draws upright.
        super.resetFields();
        this.rotation = 0.0F;
    }
}
