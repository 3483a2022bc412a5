package app.theme.palette;

import com.tordevan.evtarel.core.Assets;
import app.theme.palette.BaseRenderer.RenderStyle;

public final class TransitionEffect implements j2.d_2 {
  public Visualizer renderer;
  public j3.b_2 batch;
  public boolean active;
  public RenderStyle mode;
  public float progress;
  public final e2.k_2 size = new e2.k_2();

  public TransitionEffect(Visualizer renderer) {
    this.renderer = renderer;
    batch = new j3.b_2();
    batch.f = true;
  }

  /** Sets the transition shader's edges and screen center for the given progress and hands it to the batch. */
  public final void applyTransition(float direction, boolean flipped, Assets assets) {
    // Both edges and the screen center are read from the current graphics size on every call.
    d2.j_2 shader = assets.sTransition;

    m1.j_2 graphics = j2.g_2.c;
    size.e = graphics.c_3;
    size.f = graphics.d;
    float radius = size.a() / 2f;
    // With radius 100 and direction 1, start is 105 and end is 110; flipped swaps which one
    // becomes edge0.
    float start = 1.05f * radius * direction;
    float end = radius * .05f + start;
    shader.m();
    shader.w(0, 0, 0, 1);
    shader.B("u_edge0", flipped ? Math.min(start, end) : Math.max(start, end));
    shader.B("u_edge1", flipped ? Math.max(start, end) : Math.min(start, end));
    graphics = j2.g_2.c;
    size.e = graphics.c_3;
    size.f = graphics.d;
    size.c(.5f);
    shader.C("u_screenCenter", size.e, size.f);

    batch.a(shader);
  }

  @Override
  public void dispose() {
    batch.dispose();
  }
}
