package app.theme.palette;

import app.theme.palette.BaseRenderer.RenderStyle;
import util.pool.ObjectPool;
import java.util.Collections;
import java.util.List;

/**
 * Global rendering and layout settings, held in static fields. SettingsApplicator fills them from
 * the preferences; each field is named after the preference that fills it.
 */
public final class Settings2 {

  public static final ObjectPool palette = new ObjectPool(1);

  /**
   * EqBars is the first entry of RenderStyle and the only style enabled at start.
   */
  public static final RenderStyle defaultStyle = RenderStyle.EqBars;

  /**
   * singletonList cannot be modified, so changing the enabled styles means assigning a new list.
   */
  public static List<? extends RenderStyle> enabledStyles = Collections.singletonList(defaultStyle);

  public static int styleIndex = 0;

  public static boolean pseudoScrolling = true;
  public static boolean swirlsEnabled = true;
  public static boolean autoAnimate = true;
  public static boolean showMetaData = true;
  public static boolean stringsEnabled = false;
  public static boolean changeVisualizationOnDtap = false;
  public static boolean phosphorEnabled = false;

  public static boolean changeThemeOnDtap = true;

  /** Also divides the world unit of the scrolling title. */
  public static int metaDataSize = 22;

  public static float bassLevel = 0;

  public static float trebleLevel = 0;

  /** Vertical alignment of the scrolling title, 0.5 being the center. */
  public static float textHeight = 0.75f;

  public static boolean smoothing = true;

  public static float intensity = 1;

  public static boolean glow = true;

  public static float eqReflectionBrightness = .25f;

  public static boolean mirror = true;

  public static int eqCloseParticleCount = 300;

  public static int eqFarParticleCount = 600;

  public static boolean eqLensBloom = true;

  public static boolean lockScrolling = false;

  public static int themeChangeInterval = 30;

  public static int eqLandscapeMargin = 3;

  public static int eqPortraitMargin = 6;

  public static int eqBarShape = 15;

  public static int eqMarkerShape = 0;

  public static boolean eqShowMarkers = true;

  public static float eqValueScale = 1;

  public static float eqHorizonPosition = .3f;

  public static boolean shadow = true;

  public static int blendMode = 2;

  public static boolean changeVisualizationOnSong = true;

  public static boolean pulse = true;

  public static boolean touchHighlight = true;

  public static boolean changeThemeOnSong = true;

  public static float edgeFade = .3f;

  public static float etherValueScale = 1;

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

  public static int visualizationChangeInterval = 30;

  /** 1 never, 2 with sound, 3 always. */
  public static int horizonGlowMode = 2;

  public static boolean colorSeparation = true;

  public static boolean showWindstreams = true;

  public static boolean hqBackground = true;

  public static float phosphorResolution = .5f;

  public static float phosphorValueScale = 1;

}
