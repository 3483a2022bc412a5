/*
 * Configures the shader for a screen transition and passes it to a blend pass that is created with
 * blending on and released in dispose. applyTransition reads the screen size, derives two edges
 * from half the screen diagonal scaled by direction, then sets the color, edge and center uniforms
 * before handing the shader over.
 */
package app.theme.palette;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.tordevan.evtarel.core.Assets;

import post.BlendPass;
import app.theme.palette.BaseRenderer.RenderStyle;

public final class TransitionEffect implements Disposable {
  public VisualizerBase visualizer;
  public BlendPass batch;
  public boolean active;
  public RenderStyle mode;
  public float progress;
  public final Vector2 size = new Vector2();

  public TransitionEffect(VisualizerBase visualizer) {
    this.visualizer = visualizer;
    batch = new BlendPass();
    batch.blending = true;
  }

  /** Sets the transition shader's edges and screen center for the given progress and hands it to the batch. */
  public final void applyTransition(float direction, boolean flipped, Assets assets) {
    ShaderProgram shader = assets.sTransition;

    Graphics graphics = Gdx.graphics;
    size.x = graphics.getWidth();
    size.y = graphics.getHeight();
    float radius = size.len() / 2f;
    // For an 800x600 screen, the radius is 500; a direction of 0.5 gives start 262.5 and end
    // 287.5, so the band is 5% of the radius wide.
    float start = 1.05f * radius * direction;
    float end = radius * .05f + start;
    shader.bind();
    shader.setUniformf("u_color", 0, 0, 0, 1);
    // Flipped swaps which edge is the larger one.
    shader.setUniformf("u_edge0", flipped ? Math.min(start, end) : Math.max(start, end));
    shader.setUniformf("u_edge1", flipped ? Math.max(start, end) : Math.min(start, end));
    graphics = Gdx.graphics;
    size.x = graphics.getWidth();
    size.y = graphics.getHeight();
    // Reuses size, so halving the freshly read dimensions gives the pixel center, such as 400,300.
    size.scl(.5f);
    shader.setUniformf("u_screenCenter", size.x, size.y);

    batch.apply(shader);
  }

  @Override
  public void dispose() {
    batch.dispose();
  }
}
