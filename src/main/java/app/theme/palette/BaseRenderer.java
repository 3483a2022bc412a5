package app.theme.palette;

import com.badlogic.gdx.InputProcessor;
import com.tordevan.evtarel.core.Assets;

import batch.CompliantBatch;
import core.AppListener;
import graphics.sprite.RotatedSprite;

/**
 * Base for the visualizer themes, holding the render dependencies they share.
 */
public abstract class BaseRenderer implements AppListener {

  /** Visualizer whose analyzers the theme reads. */
  public final VisualizerBase renderer;
  public final CompliantBatch<RotatedSprite> spriteList;
  /** Scrolling title label overlay. */
  public final TitleScroller titleView;
  public final Assets assets;
  public final float scale;
  public ThemeColors lifecycle;
  public boolean active;
  public boolean disposed;
  public final DisposableList disposables = new DisposableList();

  /** Bundle of render dependencies needed by every theme. */
  public static final class RendererArgs {
    public final VisualizerBase renderer;
    public final CompliantBatch<RotatedSprite> sprites;
    public final TitleScroller titleView;
    public final Assets assets;
    public final float scale;

    public RendererArgs(VisualizerBase renderer, CompliantBatch<RotatedSprite> sprites,
        TitleScroller titleView, Assets assets, float scale) {
      this.renderer = renderer;
      this.sprites = sprites;
      this.titleView = titleView;
      this.assets = assets;
      this.scale = scale;
    }
  }

  public BaseRenderer(RendererArgs args) {
    renderer = args.renderer;
    spriteList = args.sprites;
    titleView = args.titleView;
    assets = args.assets;
    scale = args.scale;
    lifecycle = new ThemeColors();
  }

  /**
   * Final and empty, so themes cannot hook this callback.
   */
  @Override
  public final void create() {
  }

  @Override
  public void dispose() {
    // Releases every registered disposable with disposing set to true.
    releaseAll(true);
  }

  @Override
  public final void reset() {
  }

  @Override
  public final void onIdle() {
  }

  @Override
  public final void onHide() {
  }

  /** Returns the idle analysis when not meta cycling and it exists, else the audio analysis. */
  public final audio.Visualizer getActiveEffect() {
    // The idle analysis is used only while not meta cycling and only if it exists.
    if (!renderer.metaCycling && renderer.idleAnalysis != null) {
      return renderer.idleAnalysis;
    }
    return renderer.audioAnalysis;
  }

  /** Registers a disposable with this renderer and retains it for disposal. */
  public final <T extends com.badlogic.gdx.utils.Disposable> T register(T disposable) {
    // Returns its argument so that it can wrap a constructor call inline.
    disposables.disposables.add(disposable);
    return disposable;
  }

  public abstract InputProcessor createDrawer();

  /**
   * Draws one frame.
   *
   * @param lowFreq the brightness chosen in {@link #j}
   */
  public abstract void drawFrame(float lowFreq);

  @Override
  public final void update(float lowBrightness, float hiBrightness) {
    // When disposed or in low power, 0.5 is drawn no matter what is passed in; otherwise
    // hiBrightness replaces the low value when bars are enabled or the low band is unused.
    if (disposed || Settings2.lockScrolling) {
      lowBrightness = 0.5f;
    } else if (Settings2.barsEnabled || !renderer.useLowBand) {
      lowBrightness = hiBrightness;
    }
    drawFrame(lowBrightness);
  }

  /** Releases every disposable registered with this renderer. */
  public final void releaseAll(boolean disposing) {
    disposables.disposeAll(disposing);
  }

  public enum RenderStyle {
    EqBars, Swirls, RetroGeo, Aurora, Strings, Ether, Phosphor
  }
}
