/*
 * Gathers renderables from render graphs and draws them grouped by renderer between begin and end.
 * begin records the viewpoint and puts GL and the cached render context into a known state.
 * prepare or prepareWithRenderer then append pooled renderables and pick a renderer for each. end
 * sorts them, runs each renderer over its group, returns the renderables to the pool, turns
 * changed GL state back off and clears the viewpoint so begin may run again.
 */
package render;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.GdxRuntimeException;

import core.Array;
import core.Disposable;
import core.FlushablePool;

import shading.DefaultRendererProvider;
import shading.RenderContext;
import shading.RendererProvider;
import shading.RenderableSorter;
import shading.TextureBinder;

import view.ProjectionViewpoint;
import view.Viewpoint;

public final class RenderBatch implements Disposable {
    public final RenderContext glState;
    public final boolean manageState = true;
    public final RendererProvider strategy;
    public Viewpoint shader;
    public final RenderablePool pool = new RenderablePool();
    public final Array<Renderable> renderables = new Array<>();
    public final RenderableSorter comparator = new RenderableSorter();

    public RenderBatch(DefaultRendererProvider strategy) {
        this.glState = new RenderContext(new TextureBinder());
        // A null strategy is replaced by a default one; either way, dispose releases it.
        this.strategy = strategy == null ? new DefaultRendererProvider() : strategy;
    }

    public void begin(ProjectionViewpoint shader) {
        if (this.shader != null) throw new GdxRuntimeException("Call end() first.");
        this.shader = shader;
        if (this.manageState) {
            var context = this.glState;
            // Each GL call is mirrored by the same value in the context's cached fields, so the
            // cache starts out matching GL.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            context.depthFunc = 0;
            GLES20.glDepthMask(true);
            context.depthMask = true;
            GLES20.glDisable(GLES20.GL_BLEND);
            context.blending = false;
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            context.blendDst = 0;
            context.blendSrc = 0;
            context.cullFace = 0;
            // Release every texture unit of the binder
            var binder = (TextureBinder) context.textureBinder;
            for (var i = 0; i < binder.count; i++) {
                binder.textures[i] = null;
                var units = binder.units;
                if (units != null) units[i] = i;
            }
        }
    }

    public void prepare(RenderGraph graph, Camera camera) {
        // Only renderables added by this call get a camera and renderer, so several graphs can be
        // gathered before one end.
        var start = this.renderables.size;
        graph.collectRenderables(this.renderables, this.pool);
        for (var i = start; i < this.renderables.size; i++) {
            var renderable = this.renderables.get(i);
            renderable.camera = camera;
            renderable.renderer = strategy.getRenderer(renderable);
        }
    }

    public void prepareWithRenderer(RenderGraph graph, Renderer renderer) {
        var start = this.renderables.size;
        graph.collectRenderables(this.renderables, this.pool);
        for (var i = start; i < this.renderables.size; i++) {
            var renderable = this.renderables.get(i);
            // The given renderer is set first so getRenderer can see it on the renderable; the
            // strategy's result is what is kept. No camera is set here.
            renderable.renderer = renderer;
            renderable.renderer = this.strategy.getRenderer(renderable);
        }
    }
    
    public void end() {
        this.comparator.viewpoint = shader;
        this.renderables.sort(this.comparator);
        var renderer = (Renderer) null;
        // After sorting, each run of renderables that share a renderer gets one begin/end pair:
        // renderers A, A, B, A give A, then B, then A begun again.
        for (var i = 0; i < this.renderables.size; i++) {
            var renderable = this.renderables.get(i);
            if (renderer != renderable.renderer) {
                if (renderer != null) renderer.end();
                renderer = renderable.renderer;
                renderer.begin(this.shader, this.glState);
            }

            renderer.render(renderable);
        }

        if (renderer != null) renderer.end();

        // The pool is flushed and the list cleared together, so no list entry outlives its pooled
        // object.
        this.pool.flush();
        this.renderables.clear();

        if (this.manageState) {
            var context = this.glState;
            // Only states the context records as changed are turned back off; texture unit 0 is
            // then made active.
            if (context.depthFunc != 0) GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            if (!context.depthMask) GLES20.glDepthMask(true);
            if (context.blending) GLES20.glDisable(GLES20.GL_BLEND);
            if (context.cullFace > 0) GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        this.shader = null;
    }

    @Override
    public void dispose() {
        this.strategy.dispose();
    }

    public static final class RenderablePool extends FlushablePool {
        public RenderablePool() {
        }

        @Override
        public Object newObject() {
            return new Renderable();
        }

        @Override
        public Object obtain() {
            // A reused renderable has its camera, material, mesh fields and renderer reset. bones
            // and worldTransform are not reset, since collectNode sets both on each use.
            var renderable = (Renderable) super.obtain();
            renderable.camera = null;
            renderable.material = null;
            var mesh = renderable.mesh;
            mesh.id = "";
            mesh.mesh = null;
            mesh.offset = 0;
            mesh.size = 0;
            mesh.primitiveType = 0;
            mesh.center.i(0.0F, 0.0F, 0.0F);
            mesh.halfExtents.i(0.0F, 0.0F, 0.0F);
            renderable.renderer = null;
            return renderable;
        }
    }
}
