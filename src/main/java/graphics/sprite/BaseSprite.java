/*
 * Base for batched textured quads. Each sprite holds one texture and one UV quad and declares its
 * vertex layout. It writes the packed color and texture coordinates of four vertices into a shared
 * array and leaves positions to subclasses. fillVertices derives the texture size from the UV span
 * unless setTexSize has fixed it. reset and resetFields return a pooled instance to its defaults,
 * and prepare is called around the layout and fill steps.
 */
package graphics.sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import render.AttributeOffsets;
import render.Quad;
import render.RenderContext;

public abstract class BaseSprite<T extends BaseSprite<T>> extends batch.Batcher.Batchable {
    /**
     * Opaque white packed into one float. Every new or reset sprite starts with this color.
     */
    public static final float DEFAULT_COLOR = Color.WHITE.toFloatBits();

    public float x;
    public float y;
    public float width;
    public float height;
    public float texWidth;
    public float texHeight;
    /**
     * Set by setTexSize. While it is true, fillVertices keeps texWidth and texHeight instead of
     * recomputing them from the UVs.
     */
    public boolean uvOverridden;

    /**
     * The value -1 means no texture has been assigned yet. setRegion and setTexture advance it
     * modulo 1, so it becomes 0 and stays 0.
     */
    public int bufferIndex = -1;
    public float color = BaseSprite.DEFAULT_COLOR;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    /**
     * There is one slot, matching getTextureCount; slot 0 is shared with quads[0].
     */
    public final Texture[] textures = new Texture[1];
    public final Quad[] quads = new Quad[1];

    /**
     * Every Quad is created up front, so fillVertices and setRegion never meet a null quad.
     */
    public BaseSprite() {
        for (int i = 0; i < this.quads.length; i++) {
            this.quads[i] = new Quad();
        }
    }

    @Override
    public final int getTextureCount() {
        return 1;
    }

    @Override
    public final int getVerticesPerSprite() {
        return 4;
    }

    @Override
    public void addVertexAttributes(Array<VertexAttribute> attribs) {
        // Depth-using subclasses get three position components, others two.
        boolean flag = usesDepth();
        prepare();
        int i = 0;
        // Usage codes 1, 4 and 16 are libGDX's Position, ColorPacked and TextureCoordinates.
        attribs.add(new VertexAttribute(
                1,
                flag ? 3 : 2,
                "a_position",
                0));

        attribs.add(new VertexAttribute(
                4,
                4,
                "a_color",
                0));
        // Runs once and adds only a_texCoord0 on texture unit 0.
        while (i < 1) {

            attribs.add(
                    new VertexAttribute(
                            16,
                            2,
                            "a_texCoord" + i,
                            i));

            ++i;
        }
    }

    @Override
    public int fillVertices(float[] vertices, int offset, AttributeOffsets layout, int base) {
        // The size comes from the UV span times the texture size. For example, u=0.25 and u2=0.75
        // on a 256-pixel texture give texWidth 128.
        if (!this.uvOverridden && this.quads.length > 0) {
            Quad quad0 = this.quads[0];
            this.texWidth = (quad0.u2 - quad0.u) * this.textures[0].getWidth();
            this.texHeight = (quad0.v2 - quad0.v) * this.textures[0].getHeight();
        }


        // base is the per-vertex stride in floats. The same color goes at the same offset within
        // each of the four vertices.
        int colorOffset = offset + layout.colorOffset;
        float color = this.color;
        vertices[colorOffset] = color;
        colorOffset += base;
        vertices[colorOffset] = color;
        colorOffset += base;
        vertices[colorOffset] = color;
        colorOffset += base;
        vertices[colorOffset] = color;

        offset += layout.textureCoordinatesOffset;
        prepare();
        Quad[] texCoordArray = this.quads;


        // The UV order is (u,v2), (u,v), (u2,v), (u2,v2). Subclasses must write positions in the
        // matching corner order.
        for (Quad quad : texCoordArray) {
            float uMin = quad.u;
            float vMin = quad.v;
            float uMax = quad.u2;
            float vMax = quad.v2;
            int vertex = offset;
            vertices[vertex] = uMin;
            vertices[vertex + 1] = vMax;
            vertex += base;
            vertices[vertex] = uMin;
            vertices[vertex + 1] = vMin;
            vertex += base;
            vertices[vertex] = uMax;
            vertices[vertex + 1] = vMin;
            vertex += base;
            vertices[vertex] = uMax;
            vertices[vertex + 1] = vMax;
            // the next texture's coordinates follow within each vertex
            offset += 2;
        }

        prepare();
        // Always four vertices per sprite.
        return 4;
    }

    @Override
    public boolean bindTextures(RenderContext context, int previousBudget, int bestQueue) {
        // Binds each slot whose current binding differs from this sprite's texture, and unbinds a
        // slot when the texture is null.
        boolean somethingChanged = false;
        Texture texture;
        boolean mergeable;
        int i = 0;
        while (i < textures.length) {
            texture = this.textures[i];
            if (context.renderState.textureBinder.get(i) != texture) {
                if (texture == null) context.renderState.textureBinder.unbind(i);
                else context.renderState.textureBinder.bind(i, texture);
                mergeable = true;
            } else mergeable = false;
            somethingChanged |= mergeable;
            ++i;
        }

        // Returns true when any binding changed, or when previousBudget is below 4.
        return somethingChanged || previousBudget < 4;
    }

    @Override
    public void reset() {
        // Unlike resetFields, this also drops the texture reference.
        resetFields();
        Arrays.fill(this.textures, null);
    }

    @Override
    public void resetFields() {
        // texWidth, texHeight and the quad UVs are not cleared here. With uvOverridden false, the
        // next fill recomputes the sizes.
        this.x = 0.0F;
        this.y = 0.0F;
        this.width = 0.0F;
        this.height = 0.0F;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.color = DEFAULT_COLOR;
        this.bufferIndex = -1;
        this.uvOverridden = false;
    }

    public abstract boolean usesDepth();

    public abstract void prepare();// does nothing in some implementations

    @Override
    public final void onAttach() {}

    @Override
    public final void onDetach() {}

    @Override
    public final void fillIndices(short[] indices) {
        // Each group of six indices makes the triangles (0,2,1) and (0,3,2) of one quad, and
        // vertex advances by 4. The second quad gets 4,6,5,4,7,6. Trailing entries that do not
        // fill a group are left untouched.
        int vertex = 0;
        for (int i = 0; i + 5 < indices.length; i += 6, vertex = (short) (vertex + 4)) {
            indices[i] = (short) vertex;
            indices[i + 1] = (short) (vertex + 2);
            indices[i + 2] = (short) (vertex + 1);
            indices[i + 3] = (short) vertex;
            indices[i + 4] = (short) (vertex + 3);
            indices[i + 5] = (short) (vertex + 2);
        }
    }

    /**
     * This setter and the ones below cast to T so chained calls keep the subclass type.
     */
    public BaseSprite<T> setPackedColor(float color) {
        this.color = color;
        return (T) this;
    }

    public BaseSprite<T> setColor(Color color) {
        this.color = color.toFloatBits();
        return (T) this;
    }

    public BaseSprite<T> setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return (T) this;
    }

    public void setColorRgba(float r, float g, float b, float a) {
        // Packs the components as ABGR bytes, expecting 0..1 inputs. For example, r=1,g=0,b=0,a=1
        // gives 0xFF0000FF.
        int intBits = (int) (255.0f * a) << 24 |
                (int) (255.0f * b) << 16 |
                (int) (255.0f * g) << 8 |
                (int) (255.0f * r);


        // Clearing the lowest alpha bit keeps the packed value from being a NaN float; opaque red
        // becomes 0xFE0000FF.
        this.color = Float.intBitsToFloat(intBits & 0xfeffffff);// 1111 1110 1111 1111 1111 1111 1111 1111
    }

    public BaseSprite<T> setTexSize(float newWidth, float newHeight) {
        this.texWidth = newWidth;
        this.texHeight = newHeight;
        this.uvOverridden = true;
        return (T) this;
    }

    public final void setRegion(TextureRegion region) {
        // With one slot the index is always 0. The region's texture and its four UV bounds replace
        // the previous ones.
        int newIndex = (this.bufferIndex + 1) % 1;
        this.bufferIndex = newIndex;
        this.textures[newIndex] = region.getTexture();
        Quad quad = this.quads[newIndex];
        quad.u = region.getU();
        quad.u2 = region.getU2();
        quad.v = region.getV();
        quad.v2 = region.getV2();
    }

    public final BaseSprite<T> setTexture(Texture texture) {
        // Uses the whole texture, with UVs from 0 to 1 on both axes.
        int newIndex = (this.bufferIndex + 1) % 1;
        this.bufferIndex = newIndex;
        this.textures[newIndex] = texture;
        Quad quad = this.quads[newIndex];
        quad.v = 0;
        quad.u = 0;
        quad.v2 = 1;
        quad.u2 = 1;

        return (T) this;
    }
}
