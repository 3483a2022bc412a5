/*
 * Shader for the 3D renderer that sets the camera's combined matrix and one flat color once per
 * begin. For each renderable it then sets the world transform and draws the mesh part with
 * primitive type 3, which in OpenGL is GL_LINE_STRIP. Because compareTo returns 0, sorting treats
 * it as equal to any other shader.
 */
package app.render;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;

/**
 * Draws renderables as line strips.
 */
public final class ParticleDepthShader implements Shader {
    public ShaderProgram program;
    /**
     * The color is sent to the program only in begin, so a change takes effect at the next begin.
     */
    public Color color = new Color();

    public ParticleDepthShader(ShaderProgram program)  {
        this.program = program;
    }
    /**
     * Returns true for every renderable without checking its material or attributes.
     */
    @Override public final boolean canRender(final Renderable renderable) { return true; }

    @Override public final void begin(final Camera camera, final RenderContext renderState) {
        program.begin();
        program.setUniformMatrix("u_projTrans", camera.combined);

        program.setUniformf("u_color", color);

        // Same depth and cull state as FloorShader, but no blending, texture or darkness
        // uniform is set.
        renderState.setDepthTest(GL20.GL_LEQUAL, 0, 1);
        renderState.setCullFace(1029 /* GL_BACK */);
    }

    @Override public final void render(final Renderable renderable) {
        program.setUniformMatrix("u_worldTrans", renderable.worldTransform);

        final MeshPart meshPart = renderable.meshPart;
        final int type = meshPart.primitiveType;
        // Draw with primitive type 3, then restore the part's own type
        meshPart.primitiveType = 3;
        // With the last argument true, the mesh is bound before drawing and unbound afterwards.
        meshPart.mesh.render(program, 3, meshPart.offset, meshPart.size, true);
        // Putting the type back means any later draw of the same mesh part uses its own primitive
        // type, not line strips.
        meshPart.primitiveType = type;
    }

    @Override public final void init() {}
    @Override public final int compareTo(final Shader other) { return 0; }
    @Override public final void end() {
    }

    @Override public final void dispose() {

    }
}
