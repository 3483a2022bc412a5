package app.theme.palette;

import com.badlogic.gdx.math.Matrix4;
import com.tordevan.evtarel.core.Assets;

/**
 * Draws the scrolling artist and track labels and tweens each label's value when its text
 * changes.
 */
public final class TitleScroller implements o3.j_2 {

  /** Divided by {@link Settings2#barCount} to get the world unit of the labels. */
  private static final float SCROLL_SPEED = 20_000f;

  public final Assets assets;
  public final o3.b_2 frame = new o3.b_2();
  /** Camera whose matrix the labels are drawn with; its viewport is sized in {@link #resize}. */
  public final p1.h_2 viewport = new p1.h_2();

  /** Text of the artist label. */
  public String artistText = "";
  /** Text of the track label. */
  public String trackText = "";
  /** Artist text applied by {@link #applyState}. */
  public String pendingArtist = "";
  /** Track text applied by {@link #applyState}. */
  public String pendingTrack = "";

  public q1.b_2 artistLayout;
  public q1.b_2 trackLayout;
  public float artistExtent;
  public float trackExtent;

  public q3.a_2 artistPos = new q3.a_2();
  public final TitleTrack artistState = new TitleTrack("artist", false);
  public q3.a_2 trackPos = new q3.a_2();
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
  public static final class TitleTrack extends q3.a_2 {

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
      return name + " with state " + androidx.activity.result.d_2.j(state) + " and value " + e;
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
    q1.a_2 artistFont = assets.fontBig;
    artistLayout = new q1.b_2(artistFont, artistFont.h);
    q1.a_2 trackFont = assets.fontSmall;
    trackLayout = new q1.b_2(trackFont, trackFont.h);
    Matrix4 flip = new Matrix4();
    float[] flipValues = new Matrix4().e;
    // Index 5 is the Y scale in the column-major values of an identity matrix, so negating it
    // mirrors Y only.
    flipValues[5] = -1f;
    Matrix4.e(flip.e, flipValues);
    projection = flip;
    artistLayout.c("");
    trackLayout.c("");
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
    o3.f_2 pass = j2.g_2.B();
    // The track label starts 0.25 after the artist label.
    pass.t(target.isTrack ? 0.25f : 0f);
    o3.g_2 quad = j2.g_2.Q(target, 1f);
    pass.s(quad);
    quad.p(1f);
    quad.q(o3.d_2.c);
    pass.l(frame.e);
  }

  /** Tweens one label's value to 0 with a completion callback, delayed for the track label. */
  public final void fadeIn(TitleTrack target) {
    o3.f_2 pass = j2.g_2.B();
    pass.t(target.isTrack ? 0.25f : 0f);
    r3.a_2 quad = j2.g_2.Q(target, 0f);
    pass.s(quad);
    quad.p(0.4f);
    quad.q(o3.d_2.c);
    quad.d(new PrefClickHandler(this, target));
    pass.l(frame.e);
  }

  /** Moves one label on to its next state. */
  public final void advance(TitleTrack target) {
    // Cases are values returned by p.g_2.a for the state, not the FRAME_ constants; any other
    // value leaves the state unchanged.
    switch (p.g_2.a(target.state)) {
      case 0:
        target.state = FRAME_SCROLL;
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
    switch (p.g_2.a(target.state)) {
      case 3:
        target.state = FRAME_SCROLL;
        fadeOut(target);

        if (target == artistState) {
          artistText = pendingArtist;
          artistLayout.c(artistText);
          q1.c artistLine = j5.g_2.y(artistLayout.c_3);
          // With no first line the extent stays 0, and resize then skips this label's re-layout.
          artistExtent = artistLine != null ? artistLine.d : 0f;
          hide();
        } else {
          trackText = pendingTrack;
          trackLayout.c(trackText);
          q1.c trackLine = j5.g_2.y(trackLayout.c_3);
          trackExtent = trackLine != null ? trackLine.d : 0f;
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
  public final void draw(l3.b_2 batch, p1.b_2 artist, p1.b_2 track,
      float artistI, float trackI, boolean reversed, float coverMin) {
    // Redoes the layout when barCount has changed since the last resize, using the current screen
    // size.
    if (lastUnit != prepare()) {
      resize(j2.g_2.c.c_3, j2.g_2.c.d);
    }
    if (artistLayout == null || trackLayout == null) return;
    if (artistState.e == 0 && trackState.e == 0) {
      return;
    }
    // Both labels need a first line because first() is read below; if either is empty, neither is
    // drawn.
    if (artistLayout.c_3.isEmpty() || trackLayout.c_3.isEmpty()) {
      return;
    }
    // Worked example in landscape: viewport.k ≈ 909.09 and xStep 100 give range ≈ 809.09, yOffset
    // ≈ 202.27 at positionFraction 0.75, and artistY ≈ 252.27.
    float xStep = artistLayout.c_3.first().e + trackLayout.c_3.first().e;
    float range = viewport.k - xStep;
    float yOffset = range * (Settings2.positionFraction - 0.5f);
    float maxTravel = xStep / 2f;

    float artistY = yOffset + maxTravel;
    if (reversed) {
      // Skips the frame when the artist line falls below xStep above the plane; otherwise artistY
      // is reflected about it (plane 0, artistY 252 gives -252).
      float plane = viewport.k * (coverMin - 0.5f);
      if (artistY < xStep + plane) {
        return;
      }
      artistY += (plane - artistY) * 2;
    }
    // The track line sits 0.7 of the artist's first e away, on the side that the Y mirroring turns
    // into "below".
    float trackY = reversed
        ? artistY + artistLayout.c_3.first().e * .7f
        : artistY - artistLayout.c_3.first().e * .7f;

    batch.C(assets.sText);
    batch.B(viewport.f);
    batch.o();
    // GL_ONE, GL_ONE_MINUS_SRC_ALPHA
    batch.A(1, 771);
    batch.b();

    // Only reversed draws multiply the Y-mirroring matrix into the batch transform.
    if (reversed) batch.x.h(projection);
    Matrix4 matrix = batch.x;
    matrix.l(trackPos.e, trackY);
    batch.D(matrix);
    // The final alpha is the color alpha times the tweened value times the caller's multiplier.
    assets.sText.w(track.a, track.b, track.c, track.d * trackState.e * trackI);
    trackLayout.a(batch);
    matrix = batch.x;
    // The second copy trails by extent plus gap, so one copy follows the other as the position
    // scrolls.
    matrix.l(trackPos.e - trackExtent - trackGap, trackY);
    batch.D(matrix);
    trackLayout.a(batch);

    matrix = batch.x;
    matrix.l(artistPos.e, artistY);
    batch.D(matrix);
    assets.sText.w(artist.a, artist.b, artist.c, artist.d * artistState.e * artistI);
    artistLayout.a(batch);
    matrix = batch.x;
    matrix.l(artistPos.e - artistExtent - artistGap, artistY);
    batch.D(matrix);
    artistLayout.a(batch);

    batch.end();
    batch.x.b();
  }

  public final void resize(int width, int height) {
    // The shorter side gets one unit; 1920x1080 gives k ≈ 909.09 and j ≈ 1616.16.
    if (width > height) {
      viewport.k = prepare();
      viewport.j = prepare() * width / height;
    } else {
      viewport.j = prepare();
      viewport.k = prepare() * height / width;
    }
    viewport.d();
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
    artistAtEnd = artistExtent > viewport.j - (prepare() * .3f);
    artistGap = artistAtEnd ? (prepare() * .3f) : viewport.j - artistExtent;
    artistPos.e = 0;
  }

  /** Resets the track scroll position and picks the gap before the repeated track label. */
  public final void layoutTrack() {
    trackAtEnd = trackExtent > viewport.j - (prepare() * .3f);
    trackGap = trackAtEnd ? (prepare() * .3f) : (viewport.j - trackExtent);
    trackPos.e = 0f;
  }

  @Override
  public final o3.k_2 k() {
    return frame.e;
  }
}
