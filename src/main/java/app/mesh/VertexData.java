/*
 * Declares the vertex-storage contract shared by ArrayVertexData and GlVertexBufferObject:
 * filling, sizing, binding to shader attributes, recreating and disposing.
 */
package app.mesh;

import java.nio.FloatBuffer;

import app.mesh.j_2;
import p1.q_2;

public interface VertexData extends j2.d_2 {
    void bind(j_2 shader, int[] locations);

    void unbind(j_2 shader, int[] locations);

    @Override
    void dispose();

    q_2 getAttributes();

    int getNumVertices();

    void setVertices(float[] vertices, int count);

    FloatBuffer getBuffer();

    void recreate();
}
