package app.theme.palette;

import app.theme.palette.BaseRenderer.RenderStyle;
import util.pool.ObjectPool;
import java.util.Collections;
import java.util.List;

/** Global rendering and layout settings, held in static fields. */
// SettingsApplicator fills them from the preferences; a comment names the preference where the
// field's name does not.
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

  // key_pseudoscrolling
  public static boolean barsEnabled = true;
  public static boolean swirlsEnabled = true;
  // key_auto_animate
  public static boolean retroEnabled = true;
  public static boolean showMetaData = true;
  public static boolean stringsEnabled = false;
  public static boolean changeVisualizationOnDtap = false;
  public static boolean phosphorEnabled = false;

  public static boolean changeThemeOnDtap = false;

  /** Also divides the world unit of the scrolling title. */
  // key_meta_data_size
  public static int barCount = 22;

  public static float bassLevel = 0;

  public static float trebleLevel = 0;

  /** Vertical alignment of the scrolling title, 0.5 being the center. */
  // key_text_height
  public static float positionFraction = 0.75f;

  public static boolean smoothing = true;

  public static float intensity = 1;

  public static boolean glow = true;

  // key_eq_reflection_brightness
  public static float fadeRatio = .25f;

  public static boolean mirror = true;

  // the EQ close particle count (key_eq_particle_count)
  public static int fadeInMillis = 300;

  // the EQ far particle count (key_eq_particle_count)
  public static int fadeOutMillis = 600;

  // key_eq_lens_bloom
  public static boolean autoRotate = true;

  // key_eq_lockScrolling
  public static boolean lockScrolling = false;

  // key_theme_change_interval, in seconds
  public static int sampleShift = 2;

  // the EQ landscape margin (key_eq_landscape_zoom)
  public static int minRange = -2;

  // the EQ portrait margin (key_eq_portrait_zoom)
  public static int bandCount = 6;

  // the EQ bar shape (key_eq_bar_shape)
  public static int barSpacing = 15;

  // the EQ marker shape (key_eq_marker_shape)
  public static int offsetX = 0;

  // whether the EQ markers show (key_eq_marker_shape)
  public static boolean wrapText = true;

  public static float eqValueScale = 1;

  // key_eq_horizon_position
  public static float textFadeRatio = .3f;

  public static boolean shadow = true;

  public static int blendMode = 2;

  public static boolean changeVisualizationOnSong = true;

  public static boolean pulse = true;

  // the EQ touch highlight
  public static boolean touchHighlight = true;

  public static boolean changeThemeOnSong = true;

  public static float edgeFade = .3f;

  public static float etherValueScale = 1;

  public static float scrollGap = .3f;

  public static boolean lockAspect = true;

  public static float fillScale = 1f;

  // key_phosphor_diameter
  public static float speed = .75f;

  // key_phosphor_resolution
  public static float frameRate = .16667f;

  // key_phosphor_smokeSpeed
  public static float ringScale = 1f;

  // key_phosphor_rotationSpeed
  public static float swirlScale = 1f;

  public static float phosphorHorizonPosition = .3f;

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

  public static float phosphorValueScale = 1;

  /** Aurora's level scale; no preference sets it. */
  public static float sensitivity = 1;

}
