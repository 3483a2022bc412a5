package app.render;

import app.mesh.ShaderProgram;

import gl.RenderState;

import model.MeshPart;

import scene.Camera;
import scene.Color2;
import scene.TextureRegionRef;

import render.Renderable;
import render.Renderer;

/**
 * Draws renderables with alpha blending and a texture bound to unit 0.
 */
public final class ParticleShader implements Renderer {
    public ShaderProgram program;
    public TextureRegionRef textureBinder;
    public Color2 attributes = new Color2();

    public ParticleShader(ShaderProgram program, TextureRegionRef textureDescriptor)  {
        this.program = program;
        this.textureBinder = textureDescriptor;
    }
    @Override public final boolean accepts(final Renderable renderable) { return true; }
    @Override public final void begin(final Camera camera, final RenderState renderState) {
        program.begin();
        program.setUniformMatrix("u_projTrans", camera.projection);

        program.bind(attributes);
        program.setUniformf("u_baseDarkness", .0f);

        // LEQUAL lets fragments at equal depth pass, so geometry drawn again at the same depth
        // still shows.
        renderState.setDepth(0, 1, 515 /* GL_LEQUAL */);
        renderState.setCullFace(1029 /* GL_BACK */);
        // Standard alpha blending: source alpha and one minus source alpha.
        renderState.setBlend(770, true, 771);
        // The texture goes to unit 0 and u_texture is pointed at that same unit; change both
        // together.
        textureBinder.bind(0);
        program.setUniformTexture(0, "u_texture");
    }

    @Override public final void renderItem(final Renderable renderable) {
        // The world matrix is set per item, while the projection is set only once in begin.
        program.setUniformMatrix("u_worldTrans", renderable.worldTransform);
        final MeshPart meshPart = renderable.meshPart;
        meshPart.mesh.render(this.program, meshPart.primitiveType, meshPart.offset, meshPart.size, true);
    }

    @Override public final void end() {
    }

    @Override public final void dispose() {

    }
}
