/*
 * Stores vertex floats on the client side in a byte buffer sized at attributes.f bytes per vertex,
 * with a float view that setVertices fills and limits and that getNumVertices measures. Both views
 * are flipped right after allocation, so position and limit start at zero and the vertex count
 * reads zero until setVertices runs.
 */
package app.mesh;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.mesh.j_2;
import p1.q_2;

public final class ArrayVertexData implements VertexData {
    public final q_2 attributes;
    public final FloatBuffer buffer;
    public final ByteBuffer byteBuffer;
    public static final IntBuffer tmpHandles = BufferUtils.c(1);

    public ArrayVertexData(int numVertices, q_2 attributes) {
        new j2.i_2();
        this.attributes = attributes;
        byteBuffer = BufferUtils.d(attributes.f * numVertices);
        buffer = byteBuffer.asFloatBuffer();
        buffer.flip();
        byteBuffer.flip();
        j2.g_2.h.c();
        tmpHandles.clear();
        // Construction never completes.
        throw null;
    }

    @Override
    public final q_2 getAttributes() {
        return attributes;
    }

    @Override
    public final int getNumVertices() {
        // Converts the float limit to bytes and divides by the per-vertex byte size: a limit of 24
        // floats with attributes.f of 12 gives 24 * 4 / 12 = 8 vertices.
        return buffer.limit() * 4 / attributes.f;
    }

    @Override
    public final FloatBuffer getBuffer() {
        return buffer;
    }

    @Override
    public final void setVertices(float[] vertices, int count) {
        BufferUtils.a(vertices, byteBuffer, count);
        buffer.position(0);
        // The limit is a float count, which getNumVertices turns back into vertices.
        buffer.limit(count);
    }

    @Override
    public final void bind(j_2 shader, int[] locations) {
        // Not supported; always throws.
        throw null;
    }

    @Override
    public final void unbind(j_2 shader, int[] locations) {
        // Not supported; always throws.
        throw null;
    }

    @Override
    public final void recreate() {
        // Not supported; always throws.
        throw null;
    }

    @Override
    public final void dispose() {
        // Not supported; always throws.
        throw null;
    }
}
