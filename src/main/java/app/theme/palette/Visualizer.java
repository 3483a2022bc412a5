/*
 * Runs a music visualizer's frame loop on libGDX. create only flags setup, and the first update
 * then builds the assets, sprite batch, title scroller, input chain, current style renderer and
 * starting theme colors. Each update handles swipes and taps, advances style and theme timers,
 * steps audio analysis, decides when the artist and track titles show or fade, scrolls them,
 * blends theme colors, updates the renderer, runs the style cross-fade, and draws the titles and
 * flash overlay. Metadata callbacks are synchronized; they store data and set flags that the next
 * update consumes, and a new track may also start a theme or style change. Renderers are built
 * once per style, cached, and released by dispose.
 */
package app.theme.palette;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ArrayMap;

import com.tordevan.evtarel.core.Assets;
import com.tordevan.evtarel.core.style.eqbars.EqRenderer;
import com.tordevan.evtarel.core.style.phosphor.PhosphorRenderer;
import com.tordevan.evtarel.core.themeserialization.Theme;

import app.metadata.AndroidMetaDataProvider;
import audio.RandomVisualizer;
import aurora.AuroraScreen;
import batch.CompliantBatch;
import app.color2.ColorConversions;
import core.AppListener;
import effects.FlashEffect;
import data.ZoneData;
import graphics.sprite.RotatedSprite;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import meta.MetaDataListener;
import meta.MetaDataProvider;
import meta.TrackMetaData;
import app.render.RetroGeoScreen;

import java.util.List;
import java.util.Objects;

public final class Visualizer extends VisualizerBase implements AppListener, MetaDataListener {

   private static final String TAG = Visualizer.class.getSimpleName();
   public boolean showPending;
   /**
    * Seconds since onResume armed showPending; once it reaches 0.3, update ends the pending show.
    */
   public float showTimer;
   /**
    * Grows only across consecutive frames where the audio analysis reports a beat, and is zeroed
    * by any other frame; 5 seconds of it trigger title cycling.
    */
   public float idleTimer;
   public boolean metaDataChanged;
   public boolean metaHideRequested;
   /**
    * Seconds left in the theme color fade. startColorTransition sets it to 0.8 and update counts
    * it down, recomputing the blended colors while it is positive.
    */
   public float colorFadeTimer;
   /**
    * Seconds since the last style change, compared with Settings2.visualizationChangeInterval.
    */
   public float styleTimer;
   /**
    * Seconds since the last theme change, compared with Settings2.sampleShift to start a new color
    * transition.
    */
   public float autoStyleTimer;
   public BaseRenderer.RenderStyle currentStyle;
   public float touchDownX;
   public float touchDownY;
   /**
    * Set by create so that heavy setup runs in the first update instead.
    */
   public boolean needsInit;
   public long touchDownTime;
   /**
    * True from a single-finger touch-down until that touch is judged a swipe, tap or timeout.
    */
   public boolean swipePending;
   public boolean disposed;
   public Assets assets;
   public BaseRenderer renderer;
   public TransitionEffect transition;
   public CompliantBatch<RotatedSprite> compliantBatch;
   public Lifecycle listener;
   public boolean audioWasActive;
   public int width;
   public int height;
   public TitleScroller metaDataDisplayer;
   public boolean ready;
   public final Listener host;
   public final MetaDataProvider metaDataProvider;
   public final float scale;
   /**
    * Gesture distance in touch coordinates. Swipes and taps are both tested against 30 percent of
    * it.
    */
   public final float swipeThreshold;
   public final Lifecycle2 gestureListener;
   public final boolean verboseLogging;
   /**
    * Owns disposable resources made here (assets, batch, flash effect), which are released
    * together through setPaused.
    */
   public final DisposableList registry;
   /**
    * Makes the first onMetaData only store data, with no theme or style change.
    */
   public boolean initialLoad;
   public final RandomVisualizer randomAudio;
   /**
    * Countdown, reset to 4 seconds, between title refreshes while titles cycle.
    */
   public float metaHoldTimer;
   public TrackMetaData metaData;
   /**
    * fromColors and toColors are the ends of a fade; blendedColors holds the current mix that
    * renderers and titles draw with.
    */
   public ThemeColors fromColors;
   public ThemeColors blendedColors;
   public ThemeColors toColors;
   /**
    * Top input chain: the key handler first, then rendererInput, which setStyle refills with the
    * active renderer's processor.
    */
   public final InputMultiplexer inputMultiplexer;
   public final InputMultiplexer rendererInput;
   /**
    * One renderer per style, created on first use by setStyle and kept until dispose.
    */
   public final ArrayMap<BaseRenderer.RenderStyle, BaseRenderer> rendererCache;
   public final Vector2 touchDown;
   public final Vector2 swipeDelta;
   /**
    * The flash effect is built on first getValue, which adds it to the registry.
    */
   public final Lazy flashLazy;
   public final KeyInputHandler inputProcessor;

   public Visualizer(
      Listener host,
      AndroidMetaDataProvider metaDataProvider,
      float scale,
      float swipeThreshold,
      Lifecycle2 gestureListener
   ) {
      this.ready = false;
      this.host = host;
      this.metaDataProvider = metaDataProvider;
      this.scale = scale;
      this.swipeThreshold = swipeThreshold;
      this.gestureListener = gestureListener;
      this.verboseLogging = false;
      this.registry = new DisposableList();
      this.initialLoad = true;
      this.randomAudio = new RandomVisualizer();
      this.metaHoldTimer = 4.0F;
      // Empty placeholder track until the provider reports real metadata.
      this.metaData = new TrackMetaData("", "", "", false);
      this.fromColors = new ThemeColors();
      this.blendedColors = new ThemeColors();
      this.toColors = new ThemeColors();
      this.inputMultiplexer = new InputMultiplexer();
      this.rendererInput = new InputMultiplexer();
      this.rendererCache = new ArrayMap<>(BaseRenderer.RenderStyle.values().length);
      this.touchDown = new Vector2();
      this.swipeDelta = new Vector2();
      OverlayFactory factory = new OverlayFactory(this);
      this.flashLazy = LazyKt.lazy(factory);
      this.inputProcessor = new KeyInputHandler(this);
      // Registers this object so the provider's onMetaData and onMetaCleared calls land here.
      metaDataProvider.listener = this;
   }

   /**
    * Forwards the flag to the registry; dispose passes true after releasing the renderers.
    */
   public final void setPaused(boolean pause) {
      this.registry.disposeAll(pause);
   }

   /**
    * Fades from the colors now on screen, even mid-fade, to the next palette theme. Zeroing
    * autoStyleTimer restarts the automatic theme interval.
    */
   public final void startColorTransition() {
      this.fromColors.copyFrom(this.blendedColors);
      Theme theme = Settings2.palette.nextTheme();
      this.toColors.applyTheme(theme);
      this.colorFadeTimer = 0.8F;
      this.autoStyleTimer = 0.0F;
   }

   /**
    * enabledStyles must be non-empty, or the modulo divides by zero. Example: with 3 enabled
    * styles and styleIndex 2, the index wraps to 0.
    */
   public final void nextStyle() {
      Settings2.styleIndex = (Settings2.styleIndex + 1) % Settings2.enabledStyles.size();
      List<? extends BaseRenderer.RenderStyle> styles = Settings2.enabledStyles;
      BaseRenderer.RenderStyle style = styles.get(Settings2.styleIndex % styles.size());
      if (style == this.currentStyle) {
         return;
      }
      this.currentStyle = style;
      TransitionEffect transition = this.transition;
      // Progress restarts only when no fade-out or fade-in is running, so a change requested
      // mid-fade keeps fading toward the newer style.
      if (transition.mode == null && !transition.active) {
         transition.progress = 0.0F;
      }
      transition.mode = style;
      this.styleTimer = 0.0F;
   }

   /**
    * Restarts analysis and arms the 0.3 second show timer; when it expires, update flushes the
    * analysis if idleTimer is positive.
    */
   @Override
   public final void onResume() {
      audio.Visualizer analysis = this.audioAnalysis;
      if (analysis != null) {
         analysis.start();
      }
      this.showPending = true;
      this.showTimer = 0.0F;
      AppListener current = this.renderer;
      if (current != null) {
         current.onResume();
      }
   }

   @Override
   public final void onPause() {
      audio.Visualizer analysis = this.audioAnalysis;
      if (analysis != null) {
         analysis.stop();
      }
   }

   /**
    * The disposed flag makes repeat calls do nothing. Cached renderers are disposed and forgotten,
    * then the registry and the audio analysis are released.
    */
   @Override
   public final void dispose() {
      if (this.disposed) {
         return;
      }
      this.disposed = true;
      ArrayMap.Values<BaseRenderer> values = this.rendererCache.values();
      while (values.hasNext()) {
         values.next().dispose();
      }
      this.rendererCache.clear();
      this.setPaused(true);
      audio.Visualizer analysis = this.audioAnalysis;
      if (analysis != null) {
         analysis.release();
      }
   }

   @Override
   public final void onHide() {}

   @Override
   public final void update(float screenWidth, float screenHeight) {
      // One-time setup, deferred from create.
      if (this.needsInit) {
         this.needsInit = false;
         Assets assets = new Assets();
         this.registry.disposables.add(assets);
         this.assets = assets;
         this.metaDataDisplayer = new TitleScroller(assets);
         CompliantBatch<RotatedSprite> batch = new CompliantBatch<>();
         this.registry.disposables.add(batch);
         this.compliantBatch = batch;
         KeyInputHandler processor = this.inputProcessor;
         if (processor == null) {
            throw new NullPointerException("processor cannot be null");
         }
         // The key handler goes first, and its keyDown returns true, so InputMultiplexer stops
         // there and key presses never reach renderer processors.
         this.inputMultiplexer.addProcessor(processor);
         InputMultiplexer chained = this.rendererInput;
         if (chained == null) {
            throw new NullPointerException("processor cannot be null");
         }
         this.inputMultiplexer.addProcessor(chained);
         Input initInput = Gdx.input;
         synchronized (initInput) {
            initInput.setInputProcessor(this.inputMultiplexer);
         }
         this.host.onStart();
         List<? extends BaseRenderer.RenderStyle> styles = Settings2.enabledStyles;
         this.setStyle(this.currentStyle = styles.get(Settings2.styleIndex % styles.size()));
         this.transition = new TransitionEffect(this);
         // Both the source and blended colors get the first theme, so the first frame shows it
         // without a fade.
         Theme theme = Settings2.palette.nextTheme();
         this.fromColors.applyTheme(theme);
         this.blendedColors.copyFrom(this.fromColors);
      }

      Input input = Gdx.input;
      // Records the touch position on every touched frame; after release it is the last known
      // position, used by tap detection.
      boolean touched = input.isTouched(0);
      if (touched) {
         this.touchDownX = input.getX();
         int y;
         synchronized (input) {
            y = input.getY();
         }
         this.touchDownY = y;
      }

      Lifecycle colorListener = this.listener;
      if (colorListener != null && touched) {
         colorListener.update();
      }

      // Single-finger swipe and tap detection
      if (this.gestureListener != null) {
         // A new touch by exactly one finger starts a gesture: record the time and position.
         if (input.justTouched() && input.isTouched(0) && !input.isTouched(1)) {
            this.touchDownTime = System.currentTimeMillis();
            Vector2 down = this.touchDown;
            float x = input.getX();
            int y;
            synchronized (input) {
               y = input.getY();
            }
            down.x = x;
            down.y = y;
            this.swipePending = true;
         } else if (input.isTouched(0) && !input.isTouched(1)) {
            if (this.swipePending) {
               if (System.currentTimeMillis() - this.touchDownTime <= 400L) {
                  if (input.getX() - this.touchDown.x >= this.swipeThreshold * 0.3F) {
                     this.gestureListener.hide();
                     this.swipePending = false;
                  } else if (input.getX() - this.touchDown.x <= this.swipeThreshold * -0.3F) {
                     this.gestureListener.prepare();
                     this.swipePending = false;
                  }
               } else {
                  this.swipePending = false;
               }
            }
         } else if (!input.isTouched()) {
            if (this.swipePending && System.currentTimeMillis() - this.touchDownTime <= 400L) {
               Vector2 delta = this.swipeDelta;
               float lastX = this.touchDownX;
               float lastY = this.touchDownY;
               delta.x = lastX;
               delta.y = lastY;
               Vector2 down = this.touchDown;
               delta.x = lastX - down.x;
               delta.y = lastY - down.y;
               if (delta.len() < this.swipeThreshold * 0.3F) {
                  this.gestureListener.reset();
               }
            }
            this.swipePending = false;
         }
      }

      // Clamps the frame time to 0.1 s so a long stall cannot jump every timer at once.
      float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.1F);
      float styleTime = this.styleTimer += dt;
      this.autoStyleTimer += dt;
      float styleInterval = Settings2.visualizationChangeInterval;
      // An interval of zero or less turns off automatic style changes; the theme interval below
      // works the same way.
      if (styleInterval > 0.0F && styleTime > styleInterval) {
         this.nextStyle();
      }
      float themeInterval = Settings2.sampleShift;
      if (themeInterval > 0.0F && this.autoStyleTimer > themeInterval) {
         this.startColorTransition();
      }

      BaseRenderer activeRenderer = this.renderer;
      activeRenderer.active = false;
      this.host.onStop();
      // The random source is always stepped; the real analysis is stepped separately only when it
      // is a different object, so neither runs twice.
      this.randomAudio.update(dt);
      audio.Visualizer analysis = this.audioAnalysis;
      if (analysis != this.randomAudio && analysis != null) {
         analysis.update(dt);
      }

      if (this.showPending && (this.showTimer += dt) >= 0.3F) {
         this.showPending = false;
         if (this.idleTimer > 0.0F) {
            audio.Visualizer current = this.audioAnalysis;
            if (current != null) {
               current.flush();
            }
         }
      }

      // While cycling, titles refresh every 4 seconds. A check with no beat ends cycling and
      // zeroes idleTimer, so that check skips the refresh. Turning off Settings2.retroEnabled
      // stops cycling, though this frame still counts down.
      if (this.metaCycling) {
         if (!Settings2.retroEnabled) {
            this.metaCycling = false;
         }
         if ((this.metaHoldTimer -= dt) <= 0.0F) {
            this.metaHoldTimer = 4.0F;
            audio.Visualizer current = this.audioAnalysis;
            if (current == null || !current.isBeat()) {
               this.metaCycling = false;
               this.idleTimer = 0.0F;
            }
            if (this.idleTimer != 0.0F) {
               this.metaDataDisplayer.update();
            }
         }
      } else {
         this.idleTimer += dt;
         audio.Visualizer current = this.audioAnalysis;
         // Without a beat, the beat run restarts; with smoothing on, every title not already in
         // state 3 or 4 is set to 3 and faded out.
         if (current == null || !current.isBeat()) {
            this.idleTimer = 0.0F;
            if (Settings2.smoothing) {
               TitleScroller displayer = this.metaDataDisplayer;
               for (TitleScroller.TitleTrack title : displayer.states) {
                  int state = title.state;
                  if (state != 3 && state != 4) {
                     title.state = 3;
                     displayer.fadeOut(title);
                  }
               }
            }
         }
         // After 5 seconds of beats, cycling starts when enabled; otherwise the displayer is
         // updated on every frame past that point.
         if (this.idleTimer >= 5.0F) {
            if (Settings2.retroEnabled) {
               this.metaCycling = true;
               this.metaHoldTimer = 4.0F;
            }
            this.metaDataDisplayer.update();
         }
      }

      audio.Visualizer current = this.audioAnalysis;
      boolean audioActive;
      if (current != null) {
         audioActive = current.isBeat();
      } else {
         audioActive = false;
      }
      // Edge-triggered: the listener hears resume only when beats start and pause only when they
      // stop.
      if (audioActive != this.audioWasActive) {
         Lifecycle changeListener = this.listener;
         if (audioActive) {
            if (changeListener != null) {
               changeListener.resume();
            }
         } else {
            if (changeListener != null) {
               changeListener.pause();
            }
         }
      }
      this.audioWasActive = audioActive;
      this.metaDataProvider.update();

      // For each line, text equal to what is shown fades out as state 3, and new text advances the
      // line.
      if (this.metaDataChanged) {
         this.metaDataChanged = false;
         TitleScroller displayer = this.metaDataDisplayer;
         TrackMetaData data = this.metaData;
         String artist = data.artist;
         String track = data.track;
         String tag = TitleScroller.class.getSimpleName();
         Application log = Gdx.app;
         if (log.getLogLevel() >= Application.LOG_DEBUG) {
            log.debug(tag, "New meta data, ARTIST: " + artist + ", TRACK: " + track);
         }
         displayer.pendingArtist = artist;
         displayer.pendingTrack = track;
         if (Objects.equals(artist, displayer.artistText)) {
            TitleScroller.TitleTrack artistTitle = displayer.artistState;
            artistTitle.state = 3;
            displayer.fadeOut(artistTitle);
         } else {
            displayer.advance(displayer.artistState);
         }
         if (Objects.equals(displayer.pendingTrack, displayer.trackText)) {
            TitleScroller.TitleTrack trackTitle = displayer.trackState;
            trackTitle.state = 3;
            displayer.fadeOut(trackTitle);
         } else {
            displayer.advance(displayer.trackState);
         }
      }

      if (this.metaHideRequested) {
         this.metaHideRequested = false;
         this.metaDataDisplayer.update();
      }

      // Scroll the artist line one way and the track line the other, wrapping around
      TitleScroller scroller = this.metaDataDisplayer;
      scroller.clock.update(scroller, dt);
      ZoneData artistPos = scroller.artistPos;
      // The artist line moves right at 72 units per second, or 200 when artistAtEnd. Past half the
      // viewport width it jumps back by its extent plus gap. Example: dt 0.016 adds 1.152.
      float artistOffset = (scroller.artistAtEnd ? 200.0F : 72.0F) * dt + artistPos.value;
      artistPos.value = artistOffset;
      float halfWidth = scroller.camera.viewportWidth / 2.0F;
      if (artistOffset > halfWidth) {
         artistPos.value = artistOffset - (scroller.artistExtent + scroller.artistGap);
      }
      ZoneData trackPos = scroller.trackPos;
      // The track line moves left at 48, or 160, units per second and wraps forward by its extent
      // plus gap.
      float trackOffset = trackPos.value - (scroller.trackAtEnd ? 160.0F : 48.0F) * dt;
      trackPos.value = trackOffset;
      float trackExtent = scroller.trackExtent;
      float trackGap = scroller.trackGap;
      if (trackOffset < halfWidth - trackExtent - trackGap) {
         trackPos.value = trackExtent + trackGap + trackOffset;
      }

      float fadeTimer = this.colorFadeTimer;
      if (fadeTimer > 0.0F) {
         float remaining = this.colorFadeTimer = fadeTimer - dt;
         ThemeColors blended = this.blendedColors;
         ThemeColors from = this.fromColors;
         ThemeColors to = this.toColors;
         // Example: 0.6 s remaining gives (0.8-0.6)/0.8 = 0.25, and pow2 gives 0.125. The clamp
         // makes the last frame land exactly on the target colors.
         float progress = Interpolation.pow2.apply(MathUtils.clamp((0.8F - remaining) / 0.8F, 0F, 1.0F));
         // Each color restarts from its source color before interpolating, so the blend never
         // compounds; the three ThemeColors must hold equal counts.
         int size = blended.allColors.size;
         for (int i = 0; i < size; i++) {
            Color color = blended.allColors.get(i);
            Color fromColor = from.allColors.get(i);
            Color toColor = to.allColors.get(i);
            color.set(fromColor);
            ColorConversions.interpolate(color, toColor, progress);
         }
      }

      BaseRenderer drawn = this.renderer;
      if (drawn != null) {
         drawn.lifecycle = this.blendedColors;
         drawn.update(screenWidth, screenHeight);
      }

      // Runs after the renderer's update and skips the random source.
      if (!Objects.equals(this.audioAnalysis, this.randomAudio)) {
         audio.Visualizer real = this.audioAnalysis;
         if (real != null) {
            real.reset();
         }
      }

      // Two phases of 0.3 s each. With a mode set, the fade-out runs with the flag false. Once
      // progress exceeds 0.3 the style is swapped, and the fade-in runs with the flag true.
      // Example: dt 0.1 swaps on the fourth frame, at 0.4.
      TransitionEffect transition = this.transition;
      Assets transitionAssets = this.assets;
      if (transition.active) {
         float progress = Math.min((transition.progress += dt) / 0.3F, 1.0F);
         transition.applyTransition(Interpolation.smooth.apply(progress), true, transitionAssets);
         if (transition.progress > 0.3F) {
            transition.active = false;
            transition.progress = 0.0F;
         }
      } else if (transition.mode != null) {
         float progress = Math.min((transition.progress += dt) / 0.3F, 1.0F);
         transition.applyTransition(Interpolation.smooth.apply(progress), false, transitionAssets);
         if (transition.progress > 0.3F) {
            transition.visualizer.setStyle(transition.mode);
            transition.mode = null;
            transition.progress = 0.0F;
            transition.active = true;
         }
      }

      if (Settings2.showMetaData) {
         TitleScroller displayer = this.metaDataDisplayer;
         CompliantBatch<RotatedSprite> batch = this.compliantBatch;
         ThemeColors colors = this.blendedColors;
         Color artistColor = colors.artistNameColor;
         Color trackColor = colors.trackNameColor;
         displayer.draw(batch, artistColor, trackColor, 1.0F, 1.0F, false, 0.0F);
      }

      // The first frame creates the flash. While elapsed < duration, alpha stays 1 during the
      // hold, then becomes 1 - fade(elapsed/duration). Example: 0.5 of the duration gives alpha
      // 0.5. elapsed advances only after the hold ends.
      FlashEffect flash = (FlashEffect) this.flashLazy.getValue();
      float elapsed = flash.elapsed;
      float duration = flash.duration;
      if (!(elapsed >= duration)) {
         float hold = flash.hold;
         if (hold > 0.0F) {
            flash.hold = hold - dt;
         }
         flash.color.a = !(flash.hold > 0.0F) ? 1.0F - Interpolation.fade.apply(elapsed / duration) : 1.0F;
         // The solid-color shader is compiled once, on first use.
         if (flash.shader == null) {
            flash.uniformLocation = (flash.shader = new ShaderProgram("attribute vec4 a_position;    \nvoid main()                  \n{                            \n   gl_Position = a_position;  \n}                            \n",
                    "#ifdef GL_ES\nprecision mediump float;\n#endif\nuniform vec4 u_color;    \nvoid main()                                  \n{                                            \n  gl_FragColor =  u_color;\n}                                            \n"))
                    .fetchUniformLocation("u_color", false);
         }
         flash.shader.begin();
         ShaderProgram shader = flash.shader;
         int location = flash.uniformLocation;
         Color color = flash.color;
         shader.setUniformf(location, color.r, color.g, color.b, color.a);
         flash.blendPass.apply(flash.shader);
         if (flash.hold <= 0.0F) {
            flash.elapsed += dt;
         }
      }
   }

   /**
    * Cancels any unconsumed metadata change and makes the next update refresh the displayer.
    */
   @Override
   public final synchronized void onMetaCleared() {
      this.metaHideRequested = true;
      this.metaDataChanged = false;
   }

   @Override
   public final void resize(int width, int height) {
      if (Gdx.app.getLogLevel() >= Application.LOG_INFO) {
         Gdx.app.log(TAG, "width: " + width + ", height: " + height);
      }
      // Zero sizes are ignored. Before setup only the size is stored, and setStyle later applies
      // it to each renderer it selects.
      if (width != 0 && height != 0) {
         this.width = width;
         this.height = height;
         if (!this.needsInit) {
            this.metaDataDisplayer.resize(width, height);
            AppListener current = this.renderer;
            if (current != null) {
               current.resize(width, height);
            }
         }
      }
   }

   /**
    * Only sets the log level, warns if no audio analysis is set, enables dithering and flags setup
    * for the first update.
    */
   @Override
   public final void create() {
      Gdx.app.setLogLevel(this.verboseLogging ? Application.LOG_DEBUG : Application.LOG_ERROR);
      if (this.audioAnalysis == null) {
         Application logger = Gdx.app;
         if (logger.getLogLevel() >= Application.LOG_ERROR) {
            logger.error(TAG, "Must set realAudioAnalysis before starting Gdx.");
         }
      }
      Gdx.gl.glEnable(GL20.GL_DITHER);
      this.needsInit = true;
   }

   /**
    * With a renderer present, resets it, moves to another style if the current one is no longer
    * enabled, and starts a color fade.
    */
   @Override
   public final void reset() {
      this.host.onStart();
      if (!Settings2.retroEnabled) {
         this.metaCycling = false;
         this.idleTimer = 0.0F;
      }
      AppListener current = this.renderer;
      if (current != null) {
         current.reset();
         BaseRenderer.RenderStyle style = this.currentStyle;
         boolean found = false;
         for (BaseRenderer.RenderStyle enabled : Settings2.enabledStyles) {
            if (enabled == style) {
               found = true;
               break;
            }
         }
         if (!found) {
            this.nextStyle();
         }
         this.startColorTransition();
      }
   }

   /**
    * Stores the track and flags it for update. The first call stops here; later ones may change
    * theme or style according to settings.
    */
   @Override
   public final synchronized void onMetaData(TrackMetaData metaData) {
      this.metaData = metaData;
      this.metaDataChanged = true;
      this.metaHideRequested = false;
      if (this.initialLoad) {
         this.initialLoad = false;
         return;
      }
      if (Settings2.changeThemeOnSong) {
         this.startColorTransition();
      }
      if (Settings2.changeVisualizationOnSong) {
         this.nextStyle();
      }
   }

   @Override
   public final void onIdle() {}

   /**
    * Renderers exist only for style ordinals 0, 2, 3 and 6; any other uncached style throws
    * NoWhenBranchMatchedException.
    */
   public final void setStyle(BaseRenderer.RenderStyle style) {
      ArrayMap<BaseRenderer.RenderStyle, BaseRenderer> cache = this.rendererCache;
      if (cache.indexOfKey(style) >= 0) {
         this.renderer = this.rendererCache.get(style);
      } else {
         CompliantBatch<RotatedSprite> batch = this.compliantBatch;
         TitleScroller displayer = this.metaDataDisplayer;
         Assets rendererAssets = this.assets;
         float rendererScale = this.scale;
         BaseRenderer.RendererArgs args = new BaseRenderer.RendererArgs(this, batch, displayer, rendererAssets, rendererScale);
         BaseRenderer created;
         switch (style.ordinal()) {
            case 0:
               created = new EqRenderer(args);
               break;
            case 2:
               created = new RetroGeoScreen(args);
               break;
            case 3:
               created = new AuroraScreen(args);
               break;
            case 6:
               created = new PhosphorRenderer(args);
               break;
            default:
               throw new NoWhenBranchMatchedException();
         }
         this.renderer = created;
         this.rendererCache.put(style, created);
      }

      BaseRenderer current = this.renderer;
      if (current != null) {
         current.disposed = false;
         current.resize(this.width, this.height);
         // rendererInput is cleared first, so it holds at most the selected renderer's processor.
         this.rendererInput.clear();
         InputProcessor target = current.createDrawer();
         if (target != null) {
            this.rendererInput.addProcessor(target);
         }
      }
   }

   /**
    * onStart runs during setup and on reset; onStop runs on every update frame.
    */
   public interface Listener {
      void onStart();

      void onStop();
   }
}
