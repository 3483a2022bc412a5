/*
 * Contract for drawing renderables: begin with viewpoint and context, render each, end; accepts
 * tests suitability.
 */
package render;

import core.Disposable;

import shading.RenderContext;

import view.Viewpoint;

public interface Renderer extends Disposable {
    boolean accepts(Renderable renderable);

    void begin(Viewpoint shader, RenderContext context);

    void render(Renderable renderable);

    void end();
}
