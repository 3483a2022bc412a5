package app.theme.palette;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Matrix4;
import com.tordevan.evtarel.core.Assets;

import batch.CompliantBatch;
import data.ZoneData;
import kotlin.collections.CollectionsKt;
import tween.EtherScaleKey;
import tween.Easing;
import tween.Timeline;
import tween.Tween;
import tween.TweenClock;
import tween.TweenManager;

/**
 * Draws the scrolling artist and track labels and tweens each label's value when its text
 * changes.
 */
public final class TitleScroller implements EtherScaleKey {

  /** Divided by {@link Settings2#barCount} to get the world unit of the labels. */
  private static final float SCROLL_SPEED = 20_000f;

  public final Assets assets;
  public final TweenClock clock = new TweenClock();
  /** Camera whose matrix the labels are drawn with; its viewport is sized in {@link #resize}. */
  public final OrthographicCamera camera = new OrthographicCamera();

  /** Text of the artist label. */
  public String artistText = "";
  /** Text of the track label. */
  public String trackText = "";
  /** Artist text applied by {@link #applyState}. */
  public String pendingArtist = "";
  /** Track text applied by {@link #applyState}. */
  public String pendingTrack = "";

  public BitmapFontCache artistLayout;
  public BitmapFontCache trackLayout;
  public float artistExtent;
  public float trackExtent;

  public ZoneData artistPos = new ZoneData();
  public final TitleTrack artistState = new TitleTrack("artist", false);
  public ZoneData trackPos = new ZoneData();
  public TitleTrack trackState;
  public final TitleTrack[] states;

  public boolean artistAtEnd;
  public boolean trackAtEnd;
  public float artistGap;
  public float trackGap;
  /** Viewport world unit used at the last layout pass; drives live re-layout on unit change. */
  public float lastUnit;
  /** Matrix mirroring Y, multiplied into the batch transform when drawing reversed. */
  public final Matrix4 projection;

  /** Tweened value and state of one label. */
  public static final class TitleTrack extends ZoneData {

    public final String name;
    public final boolean isTrack;

    public int state;

    public TitleTrack(String name, boolean isTrack) {
      this.name = name;
      this.isTrack = isTrack;
      state = FRAME_CHANGE;
    }

    @Override
    public final String toString() {
      return name + " with state " + state + " and value " + value;
    }
  }

  private static final int FRAME_CHANGE = 1;
  private static final int FRAME_UPDATE = 2;
  private static final int FRAME_SCROLL = 3;
  private static final int FRAME_SHOW = 4;


  /** The world unit the labels are laid out against. */
  public static float prepare() {
    // With the default barCount of 22 this is 20000 / 22 ≈ 909.09 world units; barCount must not
    // be 0.
    return SCROLL_SPEED / Settings2.barCount;
  }

  /**
   * Creates a scroller with empty labels laid out in the big and small fonts.
   *
   * @param assets fonts/shaders used for rendering
   */
  public TitleScroller(Assets assets) {
    this.assets = assets;
    // states must hold artist first, then track; the track state is created inline because the
    // final array needs it here.
    this.states = new TitleTrack[]{artistState, trackState = new TitleTrack("track", true)};
    BitmapFont artistFont = assets.fontBig;
    artistLayout = new BitmapFontCache(artistFont, artistFont.usesIntegerPositions());
    BitmapFont trackFont = assets.fontSmall;
    trackLayout = new BitmapFontCache(trackFont, trackFont.usesIntegerPositions());
    Matrix4 flip = new Matrix4();
    float[] flipValues = new Matrix4().val;
    // Index 5 is the Y scale in the column-major values of an identity matrix, so negating it
    // mirrors Y only.
    flipValues[5] = -1f;
    Matrix4.mul(flip.val, flipValues);
    projection = flip;
    artistLayout.setText("", 0, 0);
    trackLayout.setText("", 0, 0);
  }

  /**
   * Copies the label texts to the pending ones and starts the tween to 0 for every label not
   * already in {@link #FRAME_UPDATE}.
   */
  public final void update() {
    pendingArtist = artistText;
    pendingTrack = trackText;

    // A label already in FRAME_UPDATE keeps its running tween, while the pending text is still
    // replaced, so the latest text is the one applied.
    for (TitleTrack track : states) {
      if (track.state == FRAME_UPDATE) continue;
      track.state = FRAME_UPDATE;
      fadeIn(track);
    }
  }

  /** Tweens one label's value to 1, delayed for the track label. */
  public final void fadeOut(TitleTrack target) {
    Timeline timeline = Timeline.createSequence();
    // The track label starts 0.25 after the artist label.
    timeline.delay(target.isTrack ? 0.25f : 0f);
    Tween tween = Tween.to(target, 1f);
    timeline.push(tween);
    tween.duration(1f);
    tween.ease(Easing.SMOOTH);
    timeline.start(clock.manager);
  }

  /** Tweens one label's value to 0 with a completion callback, delayed for the track label. */
  public final void fadeIn(TitleTrack target) {
    Timeline timeline = Timeline.createSequence();
    timeline.delay(target.isTrack ? 0.25f : 0f);
    Tween tween = Tween.to(target, 0f);
    timeline.push(tween);
    tween.duration(0.4f);
    tween.ease(Easing.SMOOTH);
    tween.setCallback(finished -> applyState(target));
    timeline.start(clock.manager);
  }

  /** Moves one label on to its next state. */
  public final void advance(TitleTrack target) {
    // Cases are values returned by p.g_2.a for the state, not the FRAME_ constants; any other
    // value leaves the state unchanged.
    switch (target.state - 1) {
      case 0:
        target.state = FRAME_SHOW;
        applyState(target);
        break;
      case 1:
        target.state = FRAME_SHOW;
        break;
      case 2:
        target.state = FRAME_SHOW;
        fadeIn(target);
        break;
    }
  }

  /** Applies the pending text to one label, re-lays it out and resets its scroll position. */
  public final void applyState(TitleTrack target) {
    switch (target.state - 1) {
      case 3:
        target.state = FRAME_SCROLL;
        fadeOut(target);

        if (target == artistState) {
          artistText = pendingArtist;
          artistLayout.setText(artistText, 0, 0);
          GlyphLayout artistLine = CollectionsKt.firstOrNull(artistLayout.getLayouts());
          // With no first line the extent stays 0, and resize then skips this label's re-layout.
          artistExtent = artistLine != null ? artistLine.width : 0f;
          hide();
        } else {
          trackText = pendingTrack;
          trackLayout.setText(trackText, 0, 0);
          GlyphLayout trackLine = CollectionsKt.firstOrNull(trackLayout.getLayouts());
          trackExtent = trackLine != null ? trackLine.width : 0f;
          layoutTrack();
        }
        break;
      case 1:
        target.state = FRAME_CHANGE;
        break;
    }
  }

  /**
   * Draws both labels, each followed by a second copy placed its extent and gap to the left.
   *
   * @param batch    the batch to draw with
   * @param artist   the artist label color
   * @param track    the track label color
   * @param artistI  the artist label alpha multiplier
   * @param trackI   the track label alpha multiplier
   * @param reversed whether to draw mirrored in Y
   * @param coverMin the fraction of the viewport height the mirrored labels are placed about
   */
  public final void draw(CompliantBatch<?> batch, Color artist, Color track,
      float artistI, float trackI, boolean reversed, float coverMin) {
    // Redoes the layout when barCount has changed since the last resize, using the current screen
    // size.
    if (lastUnit != prepare()) {
      resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
    if (artistLayout == null || trackLayout == null) return;
    if (artistState.value == 0 && trackState.value == 0) {
      return;
    }
    // Both labels need a first line because first() is read below; if either is empty, neither is
    // drawn.
    if (artistLayout.getLayouts().isEmpty() || trackLayout.getLayouts().isEmpty()) {
      return;
    }
    // Worked example in landscape: viewport.k ≈ 909.09 and xStep 100 give range ≈ 809.09, yOffset
    // ≈ 202.27 at positionFraction 0.75, and artistY ≈ 252.27.
    float xStep = artistLayout.getLayouts().first().height + trackLayout.getLayouts().first().height;
    float range = camera.viewportHeight - xStep;
    float yOffset = range * (Settings2.positionFraction - 0.5f);
    float maxTravel = xStep / 2f;

    float artistY = yOffset + maxTravel;
    if (reversed) {
      // Skips the frame when the artist line falls below xStep above the plane; otherwise artistY
      // is reflected about it (plane 0, artistY 252 gives -252).
      float plane = camera.viewportHeight * (coverMin - 0.5f);
      if (artistY < xStep + plane) {
        return;
      }
      artistY += (plane - artistY) * 2;
    }
    // The track line sits 0.7 of the artist's first e away, on the side that the Y mirroring turns
    // into "below".
    float trackY = reversed
        ? artistY + artistLayout.getLayouts().first().height * .7f
        : artistY - artistLayout.getLayouts().first().height * .7f;

    batch.setShader(assets.sText);
    batch.setProjectionMatrix(camera.combined);
    batch.enableBlending();
    // GL_ONE, GL_ONE_MINUS_SRC_ALPHA
    batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
    batch.begin();

    // Only reversed draws multiply the Y-mirroring matrix into the batch transform.
    if (reversed) batch.getTransformMatrix().mul(projection);
    Matrix4 matrix = batch.getTransformMatrix();
    matrix.setTranslation(trackPos.value, trackY, 0);
    batch.setTransformMatrix(matrix);
    // The final alpha is the color alpha times the tweened value times the caller's multiplier.
    assets.sText.setUniformf("u_color", track.r, track.g, track.b, track.a * trackState.value * trackI);
    trackLayout.draw(batch);
    matrix = batch.getTransformMatrix();
    // The second copy trails by extent plus gap, so one copy follows the other as the position
    // scrolls.
    matrix.setTranslation(trackPos.value - trackExtent - trackGap, trackY, 0);
    batch.setTransformMatrix(matrix);
    trackLayout.draw(batch);

    matrix = batch.getTransformMatrix();
    matrix.setTranslation(artistPos.value, artistY, 0);
    batch.setTransformMatrix(matrix);
    assets.sText.setUniformf("u_color", artist.r, artist.g, artist.b, artist.a * artistState.value * artistI);
    artistLayout.draw(batch);
    matrix = batch.getTransformMatrix();
    matrix.setTranslation(artistPos.value - artistExtent - artistGap, artistY, 0);
    batch.setTransformMatrix(matrix);
    artistLayout.draw(batch);

    batch.end();
    batch.getTransformMatrix().idt();
  }

  public final void resize(int width, int height) {
    // The shorter side gets one unit; 1920x1080 gives k ≈ 909.09 and j ≈ 1616.16.
    if (width > height) {
      camera.viewportHeight = prepare();
      camera.viewportWidth = prepare() * width / height;
    } else {
      camera.viewportWidth = prepare();
      camera.viewportHeight = prepare() * height / width;
    }
    camera.update();
    // Only labels that have laid-out text are re-laid out.
    if (artistExtent != 0) {
      hide();
    }
    if (trackExtent != 0) {
      layoutTrack();
    }
    // Recorded so that draw does not resize again until the unit changes.
    lastUnit = prepare();
  }

  /** Resets the artist scroll position and picks the gap before the repeated artist label. */
  public final void hide() {
    // Long text gets a gap of 0.3 units, short text a gap that fills the viewport; with j 909 and
    // extent 400 the gap is 509, so the copy sits one viewport width to the left.
    artistAtEnd = artistExtent > camera.viewportWidth - (prepare() * .3f);
    artistGap = artistAtEnd ? (prepare() * .3f) : camera.viewportWidth - artistExtent;
    artistPos.value = 0;
  }

  /** Resets the track scroll position and picks the gap before the repeated track label. */
  public final void layoutTrack() {
    trackAtEnd = trackExtent > camera.viewportWidth - (prepare() * .3f);
    trackGap = trackAtEnd ? (prepare() * .3f) : (camera.viewportWidth - trackExtent);
    trackPos.value = 0f;
  }

  @Override
  public final TweenManager getScaleKey() {
    return clock.manager;
  }
}
