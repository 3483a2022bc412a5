/*
 * Describes a rectangle of a p1.l_2 texture as u/v coordinates plus a pixel size, with k() as
 * texture width and h() as height; pixel-based setup converts through setPixelRegion into
 * setRegion.
 */
package graphics;

public class TextureRegion {
    public float u;
    public float u2;
    public float v;
    public float v2;
    public int regionHeight;
    public int regionWidth;
    public p1.l_2 texture;

    /**
     * Leaves texture null, so setRegion or setPixelRegion would fail until one is assigned.
     */
    public TextureRegion() { }

    public TextureRegion(p1.l_2 texture) {
        if (texture == null) {
            throw new IllegalArgumentException("texture cannot be null.");
        }
        this.texture = texture;
        setPixelRegion(0, 0, texture.k(), texture.h());
    }

    public TextureRegion(p1.l_2 texture, int x, int y, int width, int height) {
        this.texture = texture;
        setPixelRegion(x, y, width, height);
    }

    public TextureRegion(TextureRegion region, int x, int y, int width, int height) {
        texture = region.texture;
        // Converts the parent's u and v back to pixels and adds x and y, so a parent u of 0.5 on a
        // 256-wide texture starts at 128 + x.
        setPixelRegion(Math.round(region.u * region.texture.k()) + x,
                       Math.round(region.v * region.texture.h()) + y, width, height);
    }

    public void setRegion(float u, float v, float u2, float v2) {
        int texWidth = texture.k();
        int texHeight = texture.h();

        // Taking abs keeps sizes positive for flipped regions where u2 < u.
        regionWidth = Math.round(Math.abs(u2 - u) * texWidth);
        regionHeight = Math.round(Math.abs(v2 - v) * texHeight);

        // Inset a 1x1 region by a quarter texel on each side.
        if (regionWidth == 1 && regionHeight == 1) {
            final float adjustX = 0.25f / texWidth;
            u += adjustX;
            u2 -= adjustX;
            final float adjustY = 0.25f / texHeight;
            v += adjustY;
            v2 -= adjustY;
        }

        this.u = u;
        this.v = v;
        this.u2 = u2;
        this.v2 = v2;
    }

    public final void setPixelRegion(int x, int y, int width, int height) {
        float invTexWidth = 1 / (float)texture.k();
        float invTexHeight = 1 / (float)texture.h();
        setRegion(x * invTexWidth, y * invTexHeight, (x + width) * invTexWidth, (y + height) * invTexHeight);
        // Replaces setRegion's rounded sizes with the exact pixel values; x 10 and width 20 on a
        // 100-wide texture give u 0.1 and u2 0.3.
        regionWidth = Math.abs(width);
        regionHeight = Math.abs(height);
    }

}
