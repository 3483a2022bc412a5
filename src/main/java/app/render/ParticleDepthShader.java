package app.render;

import app.mesh.ShaderProgram;

import gl.RenderState;

import model.MeshPart;

import scene.Camera;
import scene.Color2;

import render.Renderable;
import render.Renderer;

/**
 * Draws renderables as line strips.
 */
public final class ParticleDepthShader implements Renderer {
    public ShaderProgram program;
    public Color2 attributes = new Color2();

    public ParticleDepthShader(ShaderProgram program)  {
        this.program = program;
    }
    @Override public final boolean accepts(final Renderable renderable) { return true; }

    @Override public final void begin(final Camera camera, final RenderState renderState) {
        program.begin();
        program.setUniformMatrix("u_projTrans", camera.projection);

        program.bind(attributes);

        // Same depth and cull state as ParticleShader, but no blending, texture or darkness
        // uniform is set.
        renderState.setDepth(0, 1, 515 /* GL_LEQUAL */);
        renderState.setCullFace(1029 /* GL_BACK */);
    }

    @Override public final void renderItem(final Renderable renderable) {
        program.setUniformMatrix("u_worldTrans", renderable.worldTransform);

        final MeshPart meshPart = renderable.meshPart;
        // The mesh part is shared, so its own primitive type is saved here and put back after the
        // draw.
        final int type = meshPart.primitiveType;
        // Draw with primitive type 3, then restore the part's own type
        meshPart.primitiveType = 3;
        meshPart.mesh.render(program, 3, meshPart.offset, meshPart.size, true);
        meshPart.primitiveType = type;
    }

    @Override public final void end() {
    }

    @Override public final void dispose() {

    }
}
