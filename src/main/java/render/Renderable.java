package render;

import com.badlogic.gdx.math.Matrix4;

import model.MeshPart;

/**
 * An entity to be rendered: a mesh part with its material, transform, bones and renderer.
 */
public final class Renderable {
    /**
     * The pool resets this mesh part in place; its fields are overwritten, but it is never
     * replaced.
     */
    public final MeshPart mesh;
    public Material material;
    public final Matrix4 worldTransform;
    public Matrix4[] bones;
    public Renderer renderer;
    public Camera camera;

    public Renderable() {
        this.worldTransform = new Matrix4();
        this.mesh = new MeshPart();
    }
}
