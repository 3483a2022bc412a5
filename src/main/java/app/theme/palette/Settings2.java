package app.theme.palette;

import app.theme.palette.BaseRenderer.RenderStyle;
import java.util.Collections;
import java.util.List;

/** Global rendering and layout settings, held in static fields. */
public final class Settings2 {

  public static final h0.d_2 palette = new h0.d_2(1);

  /**
   * EqBars is the first entry of RenderStyle and the only style enabled at start.
   */
  public static final RenderStyle defaultStyle = RenderStyle.EqBars;

  /**
   * singletonList cannot be modified, so changing the enabled styles means assigning a new list.
   */
  public static List<? extends RenderStyle> enabledStyles = Collections.singletonList(defaultStyle);

  public static int styleIndex = 0;

  public static boolean barsEnabled = true;
  public static boolean swirlsEnabled = true;
  public static boolean retroEnabled = true;
  public static boolean auroraEnabled = true;
  public static boolean stringsEnabled = false;
  public static boolean etherEnabled = false;
  public static boolean phosphorEnabled = false;

  public static boolean debugEnabled = false;

  /** Also divides the world unit of the scrolling title. */
  public static int barCount = 22;

  public static float bassLevel = 0;

  public static float trebleLevel = 0;

  /** Vertical alignment of the scrolling title, 0.5 being the center. */
  public static float positionFraction = 0.75f;

  public static boolean smoothing = true;

  public static float intensity = 1;

  public static boolean glow = true;

  public static float fadeRatio = .25f;

  public static boolean mirror = true;

  public static int fadeInMillis = 300;

  public static int fadeOutMillis = 600;

  public static boolean autoRotate = true;

  public static boolean lowPower = false;

  public static int sampleShift = 2;

  public static int minRange = -2;

  public static int bandCount = 6;

  public static int barSpacing = 15;

  public static int offsetX = 0;

  public static boolean wrapText = true;

  public static float textScale = 1;

  public static float textFadeRatio = .3f;

  public static boolean shadow = true;

  public static int blendMode = 2;

  public static boolean ambient = true;

  public static boolean pulse = true;

  public static boolean grain = true;

  public static boolean vignette = true;

  public static float edgeFade = .3f;

  public static float edgeSoftness = 1;

  public static float scrollGap = .3f;

  public static boolean lockAspect = true;

  public static float fillScale = 1f;

  public static float speed = .75f;

  public static float frameRate = .16667f;

  public static float ringScale = 1f;

  public static float swirlScale = 1f;

  public static float blurRadius = .3f;

  public static boolean wobble = true;

  public static float zoom = 1;

  public static float spin = 1.5f;

  public static boolean showTitle = true;

  public static boolean showArtist = true;

}
