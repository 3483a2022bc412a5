/*
 * Drives a 16-band equalizer scene. Each frame it reads a spectrum, animates bar heights and
 * falling peaks, colors the glow lines, moves the background glows and particles, and draws all of
 * it through a sprite batch and a line batch, with an optional lens-flare pass. The constructor
 * builds the bars, glows, particles and line regions and loads the local shader synchronously, so
 * it must finish before render runs. render derives the camera from the margin and position
 * settings, updates all state, and draws the glow scene (once into the flare effect if enabled,
 * then once on screen), the overlay and front particles, and finally the flare. resize stores the
 * surface size that render reads for orientation and aspect, and the static touchPoint is shared
 * by every instance.
 */
package com.tordevan.evtarel.core.eqbars;

import a.c.a.g_2;
import a.c.a.i;
import a.c.a.m.a.h_2;
import a.c.a.o.a_2;
import a.c.a.o.t.m;
import a.c.a.o.u.l.b;

import android.opengl.GLES20;

import app.engine.core.render.BaseRenderer;
import app.engine.core.render.ColorScheme;
import app.engine.core.render.LineSegment;
import app.engine.core.render.SceneCamera;
import app.engine.core.render.Settings;
import app.engine.core.render.eq.BackgroundGlow;
import app.engine.core.render.eq.EqBar;
import app.engine.core.render.eq.GlowLines;
import app.engine.core.render.eq.LineShaderStrategy;
import app.engine.core.render.eq.Particles;
import app.engine.core.render.eq.TouchRipple;
import app.engine.kit.assets.Asset;
import app.engine.kit.assets.AssetContainer;
import app.engine.kit.assets.AssetLoader;
import app.engine.kit.color.ColorUtil;
import app.engine.kit.effects.FlareEffect;
import app.engine.kit.effects.PostEffect;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

import com.tordevan.evtarel.core.Assets;
import host.runtime.services.Services;

public class EqRenderer extends BaseRenderer {

    /** Ground plane (z = 0) that touches are projected onto. */
    public final static Plane GROUND_PLANE = new Plane(new Vector3(0, 0, 1), new Vector3(0, 0, 0));
    /**
     * Shared across all instances and only written while pointer 0 is down, so when nothing is
     * touched the ripple still receives the last projected x.
     */
    public static Vector3 touchPoint = new Vector3();

    /**
     * Asset container filled by the loader from its annotated fields; getAssetPathPrefix gives the
     * loader eq/, and the container holds the flare shader that render passes to the flare effect.
     */
    public static class LocalAssets implements AssetContainer {
        @Asset(value = "lensFlare.vert")
        public a.c.a.o.v.m lensFlare;
        @Override
        public String getAssetPathPrefix() {
            return "eq/";
        }
        @Override
        public void onAssetsLoaded() {}
    }

    public boolean preview;
    public int width, height;

    public AssetLoader assetLoader = new AssetLoader();
    public LocalAssets localAssets = new LocalAssets();

    /**
     * One entry per bar: render fills it each frame and reads index i for bars[i], so its length
     * must stay equal to bars.length.
     */
    public float[] spectrum = new float[16];
    public EqBar[] bars = new EqBar[16];
    public TouchRipple touchRipple = new TouchRipple(bars.length);

    public FlareEffect flareEffect = new FlareEffect(7f, false, true);
    public PostEffect postEffect = new PostEffect();
    /**
     * Moves toward the current mode's target at 2 units per second and serves as the alpha of
     * every glow-line color and the opacity of every background glow.
     */
    public float bgGlowLevel = 0;

    public g_2 inputProcessor = new g_2() {
        @Override
        public boolean b(int keycode) {
            // Z key: reload the local assets
            if (keycode == 54) {
                // Unloading first lets the container be filled again, and finishing synchronously
                // means the shader is ready before the next render uses it.
                assetLoader.unload(localAssets);
                assetLoader.load(localAssets);
                assetLoader.finishLoading();
                return true;
            }
            // Any other key falls through as unhandled.
            return false;
        }
    };

    public SceneCamera camera;
    public LineShaderStrategy lineStrategy;
    public GlowLines glowLines;
    public BackgroundGlow[] glows;
    public Particles particles;

    public EqRenderer (BaseRenderer.Context context, boolean color) {
        super(context);

        camera = new SceneCamera();
        lineStrategy = new LineShaderStrategy(camera);
        // Centers the bars on x = 0: with 16 bars the first sits at -7.5 and the last at 7.5, one
        // unit apart.
        float x = -bars.length / 2f + 0.5f;

        for (int i = 0; i < bars.length; i++) {
            bars[i] = new EqBar(x, i, color);
            x++;
        }

        glowLines = new GlowLines(assets.au_trBgGlow);

        // Four glows start a quarter unit apart, at 0, 0.25, 0.5 and 0.75, and drift to the right
        // in render.
        glows = new BackgroundGlow[4];
        for (int i = 0; i < glows.length; i++) {
            glows[i] = new BackgroundGlow(i * 0.25f);
        }

        particles = new Particles();

        lineStrategy.assets = assets;
        GlowLines glowLine = glowLines;
        // The two regions are shared: every endcap gets the endcap region and every segment gets
        // the middle region.
        m endcap = assets.glowLineEndcapRegion;
        m middle = assets.glowLineMiddleRegion;
        for (int i = 0; i < glowLine.endcaps.length; i++) {
            glowLine.endcaps[i].setRegion(endcap);
        }
        for (int i = 0; i < glowLine.segments.length; i++) {
            glowLine.segments[i].setRegion(middle);
        }

        // Loaded synchronously so localAssets.lensFlare is set before the first render can hand it
        // to the flare effect.
        assetLoader.load(localAssets);
        assetLoader.finishLoading();
    }


    @Override
    public void render (float delta, float globalOpaqueness, float defaultXOffset, float xOffset) {

        // Preview mode or a locked offset forces the centered offset 0.5; otherwise the default
        // offset replaces the caller's value unless keepXOffset is set.
        if (!preview && !Settings.lockOffset) {
            if (!Settings.keepXOffset) {
                boolean invert = Settings.invertOffset;
                xOffset = defaultXOffset;
            }
        }
        else {
            xOffset = 0.5f;
        }

        // The step is taken from the graphics service and capped at 0.1, so one long frame cannot
        // fling bars and particles; pausing freezes every animation by making the step 0.
        delta = Math.min(Services.graphics.f(), 0.1f);
        if (paused)
            delta = 0;

        lineBatch.d_4 = lineStrategy;

        // read fills spectrum and reports whether the data is active; sensitivity scales every
        // band, and inactive data zeroes all bands so the bars fall back.
        boolean active = getSpectrum().read(spectrum);

        float influence = Settings.sensitivity;
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] *= influence;
        }

        if (!active) {
            for (int i = 0; i < spectrum.length; i++) {
                spectrum[i] = 0;
            }
        }

        float bgTarget = 0;
        // Ordinal 0 turns the background glow off, 1 turns it on whenever the summed height/10 of
        // all bars reaches 0.0001, and any other mode keeps it fully on; these are last frame's
        // heights, because the bars update further down.
        switch (Settings.backgroundGlowMode.ordinal()) {
            case 0:
                bgTarget = 0;
                break;
            case 1:
                float loudness = 0;
                for (EqBar aV : bars)
                    loudness += aV.height / 10f;
                bgTarget = (loudness < 0.0001f) ? 0 : 1;
                break;
            default:
                bgTarget = 1;
        }

        // Ramps by twice the step toward the target without overshooting, so a full fade takes
        // half a second.
        if (bgGlowLevel < bgTarget) {
            bgGlowLevel = Math.min(bgTarget, bgGlowLevel + delta * 2);
        }
        else if (bgGlowLevel > bgTarget) {
            bgGlowLevel = Math.max(bgTarget, bgGlowLevel - delta * 2);
        }

        // Orientation picks the margin m. camera.j becomes 16 - m, and camera.k becomes that value
        // times height/width: m = 4 on a 1080x1920 surface gives 12 and about 21.3.
        final boolean landscape = width > height;
        int bottomLayoutHeight = (landscape)
                ? Settings.landscapeMargin
                : Settings.portraitMargin;
        this.camera.k = (this.camera.j = 16 - bottomLayoutHeight) * height / (float) width;
        // A verticalPosition of 0.5 centers the scene, 0 raises it by half of camera.k and 1
        // lowers it by the same amount.
        final float verticalOffset = (0.5f - Settings.verticalPosition) * camera.k;
        final float topY = camera.k * 0.5f + verticalOffset;

        // The camera is updated, shifted by the parallax offset and updated again, and only then
        // is its f field handed to the batch.
        this.camera.a();

        this.camera.a_4.a(getOffset(landscape, xOffset, bottomLayoutHeight), verticalOffset, 0);
        this.camera.a();

        batch.a(this.camera.f);

        for (int i = 0; i < bars.length; i++) {
            EqBar bar = bars[i];
            // Bars chase spectrum*10. A non-zero target, clamped to 10, sets a velocity that
            // closes the gap in 0.1 s: going from 2 to 6 gives 40 per second, so a 0.016 s step
            // lifts the height to 2.64.
            float target = spectrum[i] * 10;
            if (!bar.direct) {
                if (target != 0) {
                    bar.target = Math.min(10, target);
                    bar.velocity = (bar.target - bar.height) / 0.1f;
                    bar.settled = false;
                }
                // A bar settles once it passes its target or has zero velocity; a settled bar then
                // sinks at 12 units per second down to 0 until a new non-zero target arrives.
                if (!bar.settled) {
                    bar.height += bar.velocity * delta;
                    if (bar.velocity < 0 && bar.height < bar.target
                            || bar.velocity > 0 && bar.height > bar.target
                            || bar.velocity == 0)
                        bar.settled = true;
                }
                else {
                    bar.height += delta * -12f;
                    if (bar.height < 0)
                        bar.height = 0;
                }
            }
            else
                bar.height = target;
            // Every path ends clamped to 0..10, which also bounds direct bars fed large spectrum
            // values.
            bar.height = MathUtils.a(bar.height, 0, 10);

            // A peak jumps up with its bar and restarts its fall; otherwise it accelerates
            // downward at 45 per second squared to at most 7.5 per second and never drops below
            // the bar.
            if (bar.height > bar.peak) {
                bar.peak = bar.height;
                bar.peakVelocity = 0;
            }
            else {
                bar.peak += bar.peakVelocity * delta;
                bar.peakVelocity += -45 * delta;
                if (bar.peakVelocity < -7.5f)
                    bar.peakVelocity = -7.5f;
                if (bar.peak < bar.height)
                    bar.peak = bar.height;
            }
        }

        // Each segment runs between color midpoints: segment 0 goes from barColors[0] to the mix
        // of colors 0 and 1, segment i from mix(i-1, i) to mix(i, i+1), and segment 15 ends at
        // barColors[15], all with bgGlowLevel as alpha. The literal 15 ties this to 16 colors and
        // segments.
        GlowLines lines = glowLines;
        Color[] barColors = colorScheme.barColors;
        lines.startColor.a(barColors[0]);
        lines.startColor.a(bgGlowLevel);
        lines.endcaps[0].setColor(lines.startColor);
        lines.endColor.a(barColors[15]);
        lines.endColor.a(bgGlowLevel);
        lines.endcaps[1].setColor(lines.endColor);
        lines.startColor.a(barColors[0]);
        lines.startColor.a(bgGlowLevel);
        ColorUtil.lerp(lines.endColor, barColors[0], barColors[1], 0.5f);
        lines.endColor.a(bgGlowLevel);
        lines.segments[0].setColors(lines.startColor, lines.endColor, lines.startColor, lines.endColor);
        // The previous end color becomes the next start color, so neighbouring segments meet
        // without a jump.
        for (int i = 1; i < lines.segments.length - 1; i++) {
            lines.startColor.a(lines.endColor);
            ColorUtil.lerp(lines.endColor, barColors[i], barColors[i + 1], 0.5f);
            lines.endColor.a(bgGlowLevel);
            lines.segments[i].setColors(lines.startColor, lines.endColor, lines.startColor, lines.endColor);
        }
        lines.startColor.a(lines.endColor);
        lines.endColor.a(barColors[15]);
        lines.endColor.a(bgGlowLevel);
        lines.segments[15].setColors(lines.startColor, lines.endColor, lines.startColor, lines.endColor);

        // Each glow averages four bars around its position, shifted by 7.5 into bar indexes:
        // position 0 gives round(5.5..8.5) = 6..9, and indexes outside 0..15 count as 0.
        for (BackgroundGlow glow : glows) {
            int i = 0;
            float avg = 0f;
            for (; i < 4; i++) {
                int index = Math.round(glow.position - 2 + i + 7.5f);
                avg += (index >= 0 && index < bars.length) ?
                        bars[index].height / 10f : 0;
            }
            avg /= 4f;

            // Intensity eases toward the average with a 0.2 s time constant, snaps to it on
            // overshoot, and stays within 0..1.
            float speed = (avg - glow.intensity) / 0.2f;
            glow.intensity += speed * delta;
            if (speed > 0 && glow.intensity > avg
                    || speed < 0 && glow.intensity < avg)
                glow.intensity = avg;
            if (glow.intensity > 1)
                glow.intensity = 1;
            else if (glow.intensity < 0)
                glow.intensity = 0;

            // Glows drift one unit per second and wrap back by 17 once past 8.5; edgeFade ramps
            // from 0 at ±8.5 to 1 inside ±7.5, so position 8.0 gives 0.5.
            glow.position += 1f * delta;
            if (glow.position > 8.5f)
                glow.position -= 17;
            if (glow.position < -7.5f) {
                glow.edgeFade = glow.position + 8.5f;
            }
            else if (glow.position > 7.5f) {
                glow.edgeFade = 8.5f - glow.position;
            }
            else {
                glow.edgeFade = 1;
            }
            glow.opacity = bgGlowLevel;
        }

        Particles y = this.particles;
        a_2 cam = camera;
        // Depth is the spread of getOffset between 0 and 1 plus camera.j; margin 4 with parallax 2
        // gives a spread of 8, and the back span adds 0.36 to the depth.
        float depth = getOffset(landscape, 1, bottomLayoutHeight)
                - getOffset(landscape, 0, bottomLayoutHeight)
                + cam.j;
        ColorScheme bars = colorScheme;

        y.backTime += delta;

        y.backSpan = depth + 0.36f;
        y.backHalfSpan = y.backSpan / 2f;
        // Only the first backParticleCount particles are updated, so that setting must not exceed
        // the array length.
        for (int i = 0; i < Settings.backParticleCount; i++) {
            Particles.Particle p = y.backParticles[i];
            Vector3 position = p.position;
            // e wraps by 1 once it passes 1. Times 14 and clamped to 0..14, it picks two
            // neighbouring colors while keeping index+1 at most 15: e = 0.5 gives index 7 and an
            // even blend of colors 7 and 8.
            position.e += p.speed * delta;
            if (position.e > 1)
                position.e -= 1;

            float index = Math.min(14, Math.max(0, p.position.e * 14));
            ColorUtil.lerp(p.color, bars.barColors[((int)index)], bars.barColors[((int)index) + 1], index - ((int)index));
            // The MathUtils.d result goes through (v+1)/2, floored at 0, and the color's d_4
            // component is then scaled by flash to the fourth power; back particles read time
            // before the front loop advances it.
            float flash = (MathUtils.d(p.flashRate * y.time + p.flashPhase) + 1) / 2;
            flash = Math.max(0, flash);
            p.color.a(flash);
            float squared = flash * flash;
            p.color.d_4 = squared * squared * p.color.d_4;

            // Back particles bob by 0.06 around baseY using backTime at rate 0.4, while front
            // particles use 0.09 and time at rate 0.3.
            p.position.f = p.baseY + 0.06f * MathUtils.d(y.backTime * 0.4f + p.bobPhase);
        }

        Input input = Services.input;
        // Only pointer 0 is read; its screen position is cast through the camera and intersected
        // with the z = 0 plane into touchPoint.
        boolean touched = input.isTouched(0);
        if (touched) {
            float screenX = input.getX(0);
            float screenY = input.getY(0);

            Intersector.a(camera.a(screenX, screenY), GROUND_PLANE, touchPoint);
        }

        TouchRipple c = touchRipple;
        Vector3 translation = touchPoint;
        float touchX = translation.e;
        float touchY = translation.f;
        // The ripple receives the touched flag, the touch x and the step.
        c.update(touched, touchX, delta);

        GL20 gl = Services.gl20;
        boolean emitLensFlare = Settings.lensFlare;

        // With lens flare on, the glow scene without particles is drawn into the flare effect on a
        // black clear before the screen itself is cleared.
        if (emitLensFlare) {
            flareEffect.begin();
            {
                ((h_2) gl).a(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                renderGlow(false);
            }
            flareEffect.end();
        }


        // The screen is then cleared to the scheme background at full alpha, and the glow scene is
        // drawn again, this time with back particles.
        Color bg = colorScheme.background;
        ((h_2) gl).a(bg.a_4, bg.b, bg.c, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        renderGlow(true);

        if (Settings.showOverlay) {
            overlayRenderer.render(batch, this.colorScheme.accentColor, this.colorScheme.shadowColor,
                    Settings.overlaySize, Settings.overlaySize, Settings.verticalPosition);
        }

        // Front particles use ONE, ONE_MINUS_SRC_ALPHA blending and a camera shifted by the edge
        // offset instead of the parallax offset.
        batch.a(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        batch.a(assets.sGlowAdditive);
        camera.a_4
                .a(getEdgeOffset(xOffset, bottomLayoutHeight), verticalOffset, 0);
        camera.a();

        batch.a(camera.f);
        batch.a();
        {
            // With margin 4 the edge offsets are -2 and 2, so span is 4 plus camera.j, and
            // frontSpan adds 1.2 to that.
            float span = getEdgeOffset(1, bottomLayoutHeight)
                    - getEdgeOffset(0, bottomLayoutHeight)
                    + camera.j;
            y.time += delta;

            y.frontSpan = span + 1.2f;
            y.frontHalfSpan = y.frontSpan / 2f;
            for (int i = 0; i < Settings.frontParticleCount; i++) {
                Particles.Particle p = y.frontParticles[i];
                Vector3 position = p.position;
                position.e += p.speed * delta;
                if (position.e > 1)
                    position.e -= 1;

                float index = Math.min(14, Math.max(0, p.position.e * 14));
                ColorUtil.lerp(p.color, colorScheme.barColors[((int)index)], colorScheme.barColors[((int)index) + 1], index - ((int)index));
                float flash = (MathUtils.d(p.flashRate * y.time + p.flashPhase) + 1) / 2;
                flash = Math.max(0, flash);
                p.color.a(flash);
                float squared = flash * flash;
                p.color.d_4 = squared * squared * p.color.d_4;

                p.position.f = p.baseY + 0.09f * MathUtils.d(y.time * 0.3f + p.bobPhase);
            }
        }
        // Front particles are drawn using topY, and batch.d() then closes the batch opened before
        // the front update loop.
        particles.drawFront(batch, assets, topY);

        batch.d();


        // The flare pass runs last, with autoClear off, using the locally loaded lensFlare shader.
        if (emitLensFlare) {
            flareEffect.configure(true, 1, 1);
            flareEffect.autoClear = false;
            flareEffect.setShader(localAssets.lensFlare);
            flareEffect.render();
        }
    }

    /**
     * Draws the bars, background glows and, optionally, back particles in one additive-shader
     * batch, then queues the glow lines on the line batch. Visibility comes from background
     * brightness: (b - 0.6)/0.25 clamped to 0..1, so 0.6 or below gives 0 and 0.85 or above gives
     * 1, before Interpolation.d is applied.
     */
    public final void renderGlow(boolean includeParticles) {
        float glowUVY = (ColorUtil.brightness(colorScheme.background) - .6f) / 0.25f;
        float glowShaderOpacity = MathUtils.a(glowUVY, 0, 1);

        float visibility = Interpolation.d.a(glowShaderOpacity);

        batch.a(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        batch.a(assets.sGlowAdditive);
        batch.a();

        // The same visibility feeds both the shader's u_opaqueness and the line strategy's
        // opacity, so bars and lines fade together.
        assets.sGlowAdditive.a("u_opaqueness", visibility);

        for (EqBar aV : bars)
            aV.draw(batch, assets, colorScheme, touchRipple);
        for (BackgroundGlow glow : glows)
            glow.draw(batch, assets);

        if (includeParticles)
            particles.drawBack(batch, assets, camera.k * 0.625f);

        batch.d();

        ((h_2) Services.gl).l(GLES20.GL_BLEND);

        lineStrategy.opacity = visibility;

        GlowLines lines = glowLines;
        b lineRenderer = lineBatch;
        // Endcaps are queued before segments, and lineBatch.k() is called once both are queued.
        for (LineSegment line : lines.endcaps)
            lineRenderer.a(line);
        for (LineSegment line : lines.segments)
            lineRenderer.a(line);
        lineBatch.k();
    }

    /**
     * Returns (size - 0.5) times half of (margin + 4): margin 4 gives -2 at size 0, 0 at 0.5 and 2
     * at 1.
     */
    public final float getEdgeOffset(float size, int bottomLayoutHeight) {
        int layoutDepth;

        layoutDepth = 4;

        return (size - 0.5f) * ((bottomLayoutHeight + layoutDepth) / 2f);
    }

    /**
     * Returns (size - 0.5) times (margin + 2 + the orientation's parallax setting): margin 4 with
     * parallax 2 gives -4, 0 and 4 for sizes 0, 0.5 and 1.
     */
    public final float getOffset(boolean landscape, float size, int bottomLayoutHeight) {
        float parallax = landscape ? Settings.landscapeParallax : Settings.portraitParallax;
        float layoutDepth;

        layoutDepth = 2;

        return (size - 0.5f) * (bottomLayoutHeight + layoutDepth + parallax);
    }

    /**
     * Stores the size that render reads for orientation and aspect, sets camera.j and camera.k to
     * it (render reassigns both every frame), resizes the flare effect, and calls c with the full
     * surface rectangle.
     */
    @Override
    public void resize (int width, int height) {
        this.width = width;
        this.height = height;

        a_2 cam = camera;
        cam.j = width;
        cam.k = height;

        flareEffect.resize(60, width, height);
        ((h_2) Services.gl).c(0, 0, this.width, this.height);
    }

    @Override
    public void resume () {
    }

    @Override
    public i getInputProcessor () {
        return inputProcessor;
    }

    @Override
    public void setPreview(boolean b) {
        preview = b;
    }

    @Override
    public void pause() {

    }

    /**
     * lineStrategy is null-checked, while the flare effect, the post-effect buffer and the asset
     * loader are disposed unconditionally.
     */
    @Override
    public void dispose() {
        if (lineStrategy != null)
            lineStrategy.dispose();
        flareEffect.dispose();
        postEffect.buffer.dispose();
        assetLoader.dispose();
    }
}
