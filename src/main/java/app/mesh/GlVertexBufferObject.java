/*
 * Keeps vertex floats in a native-order direct byte buffer and mirrors them into an OpenGL ES
 * array buffer named by bufferHandle. setVertices and getBuffer mark the data dirty, bind uploads
 * the whole client buffer when dirty and enables each attribute of the layout, and unbind reverses
 * that. While bound, setVertices uploads at once instead of waiting for the next bind.
 */
package app.mesh;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.mesh.j_2;
import p1.p_2;
import p1.q_2;

public final class GlVertexBufferObject implements VertexData {
    public final q_2 attributes;
    public final FloatBuffer buffer;
    public final ByteBuffer byteBuffer;
    public int bufferHandle;
    public final boolean isStatic;
    public final int usage;
    public boolean bound = false;
    public boolean dirty = false;

    public GlVertexBufferObject(int numVertices, q_2 attributes) {
        this.attributes = attributes;
        byteBuffer = ByteBuffer.allocateDirect(attributes.f * numVertices);
        // asFloatBuffer below takes the byte order in force when it is called, so the order must
        // be set first.
        byteBuffer.order(ByteOrder.nativeOrder());
        isStatic = true;
        usage = GLES20.GL_DYNAMIC_DRAW;
        buffer = byteBuffer.asFloatBuffer();
        bufferHandle = allocateBuffer();
        buffer.flip();
        byteBuffer.flip();
    }

    /**
     * Binds the handle from j2.g_2.h.c to GL_ARRAY_BUFFER, reserves capacity bytes of storage with
     * no data, then binds 0 again.
     */
    public final int allocateBuffer() {
        int result = j2.g_2.h.c();
        j2.g_2.h.getClass();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, result);
        j2.g_2.h.getClass();
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, byteBuffer.capacity(), null, usage);
        j2.g_2.h.getClass();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return result;
    }

    @Override
    public final void recreate() {
        // The new storage holds no data, so dirty makes the next bind upload the client buffer.
        bufferHandle = allocateBuffer();
        dirty = true;
    }

    @Override
    public final q_2 getAttributes() {
        return attributes;
    }

    @Override
    public final int getNumVertices() {
        return ((buffer.limit() * 4) / attributes.f);
    }

    @Override
    public final FloatBuffer getBuffer() {
        // Callers may write into the returned view, so the data is treated as changed.
        dirty = true;
        return buffer;
    }

    @Override
    public final void setVertices(float[] vertices, int count) {
        dirty = true;
        if (isStatic) {
            BufferUtils.a(vertices, byteBuffer, count);
            buffer.position(0);
            buffer.limit(count);
        } else {
            buffer.clear();
            buffer.put(vertices, 0, count);
            buffer.flip();
            byteBuffer.position(0);
            byteBuffer.limit(buffer.limit() << 2);
        }

        // While bound, GL_ARRAY_BUFFER is expected to hold this handle, so data is written from
        // offset 0 at once and dirty is cleared.
        if (bound) {
            j2.g_2.h.getClass();
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, byteBuffer.limit(), byteBuffer);
            dirty = false;
        }
    }

    @Override
    public final void bind(j_2 shader, int[] locations) {
        j2.g_2.h.getClass();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle);

        if (dirty) {
            // Upload size follows the float view: a limit of 30 floats gives 120 bytes, and
            // glBufferData replaces the storage with exactly those.
            byteBuffer.limit(buffer.limit() * 4);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, byteBuffer.limit(), byteBuffer, usage);
            dirty = false;
        }

        final int numAttributes = attributes.e.length;
        if (locations == null) {
            for (int i = 0; i < numAttributes; i++) {
                final p_2 attribute = attributes.e[i];
                final String alias = attribute.f;
                final int location = shader.k.a(-1, alias);
                // A negative location is skipped, leaving that attribute disabled.
                if (location < 0) continue;
                shader.j(location);
                shader.G(location, attribute.b, attribute.d, attribute.c,
                        attributes.f, attribute.e);
            }
        } else {
            // locations[i] pairs with attributes.e[i], so the array needs an entry per attribute.
            for (int i = 0; i < numAttributes; i++) {
                final p_2 attribute = attributes.e[i];
                final int location = locations[i];
                if (location < 0) continue;
                shader.j(location);
                shader.G(location, attribute.b, attribute.d, attribute.c,
                        attributes.f, attribute.e);
            }
        }
        bound = true;
    }

    @Override
    public final void unbind(j_2 shader, int[] locations) {
        final int numAttributes = attributes.e.length;

        if (locations == null) {
            for (int i = 0; i < numAttributes; i++) {
                shader.h(attributes.e[i].f);
            }
        } else {
            for (int i = 0; i < numAttributes; i++) {
                final int location = locations[i];
                if (location < 0) continue;
                shader.a();
                j2.g_2.h.getClass();
                GLES20.glDisableVertexAttribArray(location);
            }
        }
        j2.g_2.h.getClass();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Cleared so later setVertices calls defer their upload to bind.
        bound = false;
    }

    @Override
    public final void dispose() {
        j2.g_2.h.getClass();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        j2.g_2.h.a(bufferHandle);
        bufferHandle = 0;
    }
}
