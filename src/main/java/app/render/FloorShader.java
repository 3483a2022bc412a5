/*
 * A minimal libGDX Shader over a program and a texture given at construction. begin binds the
 * program, uploads the camera's combined matrix, the colour field and a base darkness of 0, and
 * sets depth, cull and blend state on the RenderContext. render then only uploads each
 * renderable's world matrix and draws its mesh part. It accepts every renderable and compares
 * equal to every shader.
 */
package app.render;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;

/**
 * Draws renderables with alpha blending and a texture bound to unit 0.
 */
public final class FloorShader implements Shader {
    public ShaderProgram program;
    public Texture textureBinder;
    /**
     * Uploaded as u_color only in begin, so a change takes effect at the next begin.
     */
    public Color color = new Color();

    public FloorShader(ShaderProgram program, Texture textureDescriptor)  {
        this.program = program;
        this.textureBinder = textureDescriptor;
    }
    @Override public final boolean canRender(final Renderable renderable) { return true; }
    @Override public final void begin(final Camera camera, final RenderContext renderState) {
        program.begin();
        program.setUniformMatrix("u_projTrans", camera.combined);

        program.setUniformf("u_color", color);
        program.setUniformf("u_baseDarkness", .0f);

        // LEQUAL lets fragments at equal depth pass, so geometry drawn again at the same depth
        // still shows.
        renderState.setDepthTest(515 /* GL_LEQUAL */, 0, 1);
        // Back faces are culled, so meshes drawn with this shader show only their front-wound
        // side.
        renderState.setCullFace(1029 /* GL_BACK */);
        // Standard alpha blending: source alpha and one minus source alpha.
        renderState.setBlending(true, 770, 771);
        // The texture goes to unit 0 and u_texture is pointed at that same unit; change both
        // together.
        textureBinder.bind(0);
        program.setUniformi("u_texture", 0);
    }

    @Override public final void render(final Renderable renderable) {
        // The world matrix is set per item, while the projection is set only once in begin.
        program.setUniformMatrix("u_worldTrans", renderable.worldTransform);
        final MeshPart meshPart = renderable.meshPart;
        // Only this part's range of the shared mesh is drawn; the last argument makes the mesh
        // bind and unbind its attributes for this one call.
        meshPart.mesh.render(this.program, meshPart.primitiveType, meshPart.offset, meshPart.size, true);
    }

    @Override public final void init() {}
    @Override public final int compareTo(final Shader other) { return 0; }
    @Override public final void end() {
    }

    @Override public final void dispose() {

    }
}
