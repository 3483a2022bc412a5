package com.tordevan.evtarel.core.style.eqbars;

import android.opengl.GLES20;

import com.tordevan.evtarel.core.Assets;

import app.mesh.j_2;

import e2.f_2;
import e2.h_2;
import e2.l_2;

import effects.Ribbons;

import i1.e_2;
import i1.g_2;

import java.util.Arrays;

import m1.q_2;

import app.theme.palette.BaseRenderer;
import rendering.Settings;

/**
 * Draws the 16-band bars, glow lines, ribbons and two particle layers, with an optional
 * post-processed pass and mirrored copies below the baseline.
 */
public final class EqRenderer extends BaseRenderer {
    public static class LocalAssets implements i3.b_2 {

        private LocalAssets() {}

        @Override
        public String getAssetPathPrefix() {
            return "eq/";
        }

        @Override
        public void onAssetsLoaded() {

        }

        @i3.a_2("lensFlare.vert")
        public j_2 lensFlare;
    }

    /**
     * Built from the vector (0, 0, 1) and the origin. The touch code treats e as the plane normal
     * and f as its offset, so touches are projected onto z = 0.
     */
    public static final h_2 groundPlane = new h_2(new l_2(0f, 0f, 1f), new l_2(0f, 0f, 0f));
    /**
     * Shared by all instances. It keeps the last ground hit, so the highlight stays at the last
     * touch position after release.
     */
    public static l_2 hitPoint = new l_2();

    public int viewWidth;
    public int viewHeight;

    public j3.b_2 effectsPipeline = new j3.b_2();

    public e_2 keyListener;

    public t2.c camera;
    public EqBar[] bars;
    public BarState[] glowLines;
    public Ribbons ribbons;
    public ParticleField particles;
    public Levels reflection;

    public j3.c postProcessor = new j3.c(7.0f, false);

    public float smoothedLevel;
    public float[] spectrum;

    public i3.d_2 assetManager = new i3.d_2();
    public LocalAssets assets2 = new LocalAssets();

    public EqRenderer(BaseRenderer.RendererArgs args) {
        super(args);


        smoothedLevel = 0;

        spectrum = new float[16];

        keyListener = new e_2() {
            @Override
            public final boolean h(int keycode) {
                // Only keycode 54 is consumed. Every other key returns false.
                if (keycode == 54) { // Reload the local assets
                    assetManager.M(assets2);
                    assetManager.K(assets2);
                    assetManager.b();

                    return true;
                }
                return false;
            }
        };

        camera = new t2.c();

        bars = new EqBar[16];
        // Centres the bars on x = 0, one unit apart: 16 / 2 gives -8, plus 0.5 gives -7.5, so bars
        // run from -7.5 to 7.5.
        float barX = -bars.length / 2f + 0.5f;
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new EqBar(barX++, i);
        }

        reflection = new Levels(16);

        ribbons = new Ribbons(assets);

        glowLines = new BarState[4];
        for (int i = 0; i < glowLines.length; i++) {
            // Glow lines start at x = 0, 0.25, 0.5 and 0.75.
            glowLines[i] = new BarState(i * .25f);
        }

        particles = new ParticleField();

        assetManager.K(assets2);
        assetManager.b();
    }

    @Override
    public final g_2 createDrawer() {
        return keyListener;
    }

    @Override
    public final void drawFrame(float escapeProgress) {
        // Caps the step at 0.1 s so a long stall between frames cannot make the animations jump.
        float dt = Math.min(j2.g_2.c.i, 0.1f);
        if (active) {
            dt = 0;
        }

        final boolean gotLevels = getActiveEffect().getLevels(spectrum);
        // spectrum must hold one entry per bar, because bars[i] reads spectrum[i].
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] *= Settings.textScale;
        }
        // Runs after the scaling so that stale values are zeroed when no levels arrive.
        if (!gotLevels) {
            Arrays.fill(spectrum, 0);
        }

        // Calculate smoothedLevel
        float levelTarget;
        switch (Settings.sampleShift) {
            case NONE:
                levelTarget = 0;
                break;
            case SHEEN:
                float levelSum = 0;
                for (EqBar bar : bars) {
                    levelSum += bar.level / 10f;
                }
                // Any bar above a combined 0.001 of full scale switches the target fully on.
                levelTarget = levelSum < 0.0001f ? 0f : 1f;
                break;
            default: // Any other sample shift uses the full level
                levelTarget = 1f;
        }

        // Moves toward the target at 2 per second without overshooting, so going from 0 to 1 takes
        // 0.5 s.
        if (smoothedLevel < levelTarget) {
            smoothedLevel += dt * 2;
            if (smoothedLevel > levelTarget)
                smoothedLevel = levelTarget;
        } else if (smoothedLevel > levelTarget) {
            smoothedLevel -= dt * 2;
            if (smoothedLevel < levelTarget)
                smoothedLevel = levelTarget;
        }

        // Animate important stuff & set transform of spriteList for all stuff
        boolean spaceIsTall = viewWidth > viewHeight;
        float verticalOffset = .5f - Settings.textFadeRatio;
        float fadeOffsetY = verticalOffset * camera.k;
        float centerTargetY = camera.k * 0.5f + fadeOffsetY;
        int minRange = spaceIsTall ? Settings.minRange : Settings.bandCount;

        // Keeps the projection in world units with the screen's aspect. For example, minRange 4 on
        // a 1080x1920 view gives j = 12 and k = 21.33.
        camera.j = 16f - minRange;
        camera.k = camera.j * viewHeight / viewWidth;
        camera.d();

        float travelWidth = minRange + 2;
        // escapeProgress 0 to 1 pans the camera from -travelWidth/2 to +travelWidth/2. For
        // example, minRange 4 gives -3 to 3.
        camera.a.i((escapeProgress - .5f) * travelWidth, fadeOffsetY, 0);
        camera.d();
        spriteList.B(camera.f);

        for (int i = 0; i < bars.length; i++) {
            EqBar bar = bars[i];
            float target = spectrum[i] * 10f;
            if (bar.snap) {
                bar.level = target;
            } else {
                if (target != 0) {
                    bar.target = Math.min(10f, target);
                    // The rate is chosen so the target is reached in 0.1 s. For example, going
                    // from level 2 to target 8 gives a rate of 60 per second.
                    bar.rate = (bar.target - bar.level) / 0.1f;
                    bar.reachedTarget = false;
                }
                if (!bar.reachedTarget) {
                    bar.level += bar.rate * dt;
                    // A rate of 0 counts as reached immediately. After that the bar decays at 12
                    // per second down to 0.
                    if ((bar.rate < 0 && bar.level < bar.target) || (bar.rate > 0 && bar.level > bar.target) || bar.rate == 0)
                        bar.reachedTarget = true;
                } else {
                    bar.level -= 12f * dt;
                    if (bar.level < 0)
                        bar.level = 0;
                }
            }
            bar.level = f_2.c(bar.level, 10f);

            // The peak marker rests at the highest level, then falls with 45/s² acceleration up to
            // 7.5/s. It never drops below the bar.
            if (bar.level > bar.peak) {
                bar.peak = bar.level;
                bar.fallSpeed = 0;
            } else {
                bar.peak += bar.fallSpeed * dt;
                bar.fallSpeed -= 45f * dt;
                if (bar.fallSpeed < -7.5f)
                    bar.fallSpeed = -7.5f;
                if (bar.peak < bar.level)
                    bar.peak = bar.level;
            }
        }

        // Update the ribbon colors from the palette
        ribbons.colorA.f(lifecycle.eqBars[0]);
        ribbons.colorA.d(smoothedLevel);
        ribbons.singleColorQuads[0].t(ribbons.colorA);
        ribbons.colorB.f(lifecycle.eqBars[15]);
        ribbons.colorB.d(smoothedLevel);
        ribbons.singleColorQuads[1].t(ribbons.colorB);
        ribbons.colorA.f(lifecycle.eqBars[0]);
        ribbons.colorA.d(smoothedLevel);
        k3.a_2.a(ribbons.colorB, lifecycle.eqBars[0], lifecycle.eqBars[1], 0.5f);
        ribbons.colorB.d(smoothedLevel);
        ribbons.gradientQuads[0].u(ribbons.colorA, ribbons.colorB);
        int lastQuad = ribbons.gradientQuads.length - 1;
        for (int i = 1; i < lastQuad; i++) {
            ribbons.colorA.f(ribbons.colorB);
            k3.a_2.a(ribbons.colorB, lifecycle.eqBars[i], lifecycle.eqBars[i + 1], 0.5f);
            ribbons.colorB.d(smoothedLevel);
            ribbons.gradientQuads[i].u(ribbons.colorA, ribbons.colorB);
        }
        ribbons.colorA.f(ribbons.colorB);
        ribbons.colorB.f(lifecycle.eqBars[15]);
        ribbons.colorB.d(smoothedLevel);
        ribbons.gradientQuads[15].u(ribbons.colorA, ribbons.colorB);

        for (BarState aGlowLine : glowLines) {
            float averageSurroundingLevel = 0;
            for (int i = 0; i < 4; i++) {
                // World x = index - 7.5, so x + 7.5 gives the bar index. The window covers four
                // bars from x - 2 up to x + 1. For example, x = 0 samples bars 6 to 9.
                int index = Math.round(aGlowLine.x - 2f + i + 7.5f);
                averageSurroundingLevel += (index >= 0 && index < bars.length) ? bars[index].level / 10f : 0;
            }
            // Bars outside the array add 0 but are still counted, so lines near the edges read
            // lower.
            averageSurroundingLevel /= 4f;
            float accel = (averageSurroundingLevel - aGlowLine.speed) / .2f;
            aGlowLine.speed += accel * dt;
            // Stops the eased speed from overshooting the average within one large step.
            if ((accel > 0 && aGlowLine.speed > averageSurroundingLevel)
                    || (accel < 0 && aGlowLine.speed < averageSurroundingLevel)) {
                aGlowLine.speed = averageSurroundingLevel;
            }

            if (aGlowLine.speed > 1f)
                aGlowLine.speed = 1f;
            else if (aGlowLine.speed < 0)
                aGlowLine.speed = 0;


            // The line moves right at 1 unit per second and wraps from 8.5 to -8.5, a 17-unit
            // cycle.
            aGlowLine.x += 1f * dt;
            if (aGlowLine.x > 8.5f)
                aGlowLine.x -= 17f;

            // Height ramps from 0 to 1 over the first and last unit of the cycle. For example, x =
            // 8.0 gives height 0.5.
            if (aGlowLine.x < -7.5f) {
                aGlowLine.height = aGlowLine.x + 8.5f;
            } else if (aGlowLine.x > 7.5f) {
                aGlowLine.height = 8.5f - aGlowLine.x;
            } else {
                aGlowLine.height = 1;
            }

            aGlowLine.time = smoothedLevel;
        }

        // Update the far particles
        float farWidth = 0.5f * travelWidth - travelWidth * -0.5f + camera.j;
        particles.farTime += dt;
        particles.farHalfWidth = (particles.farWidth = farWidth + 0.36f) / 2f;
        for (int i = 0; i < Settings.farParticleCount; i++) {
            ParticleField.Particle particle = particles.farParticles[i];
            particle.position.e += particle.speed * dt;
            // position.e is a 0 to 1 fraction across the layer and wraps back to the left.
            if (particle.position.e > 1f)
                particle.position.e -= 1f;
            // The clamp keeps colorIndex + 1 at 15 or below, so eqBars needs 16 colours. For
            // example, position 0.5 gives 7.0, which blends eqBars[7] and eqBars[8] with weight 0.
            float colorPosition = Math.min(14f, Math.max(0f, particle.position.e * 14f));
            int colorIndex = (int) colorPosition;
            k3.a_2.a(particle.color, lifecycle.eqBars[colorIndex], lifecycle.eqBars[colorIndex + 1], colorPosition - colorIndex);
            float alpha = Math.max(0f, (f_2.k(particle.fadeFrequency * particles.closeTime + particle.fadePhase) + 1f) / 2f);
            particle.color.d(alpha);
            float alphaSquared = alpha * alpha;
            // Raising alpha to the fourth power sharpens the fade. For example, alpha 0.5 leaves
            // 0.0625 of the alpha set just above.
            particle.color.d = alphaSquared * alphaSquared * particle.color.d;
            particle.position.f = f_2.k(particles.farTime * 0.4f + particle.wavePhase) * 0.06f + particle.baseY;
        }


        q_2 input = (q_2) j2.g_2.e;
        boolean isTouched = input.e(0);
        if (isTouched) {
            float touchX = input.c();
            int touchY;
            synchronized (input) {
                touchY = input.o[0];
            }
            f2.b_2 touchRay = camera.a(touchX, touchY);

            // Intersect the touch ray with the ground plane
            float denominator = touchRay.f.c(groundPlane.e);
            if (denominator != 0f) {
                float distance = -(touchRay.e.c(groundPlane.e) + groundPlane.f) / denominator;
                if (!(distance < 0f) && hitPoint != null) {
                    hitPoint.j(touchRay.e);
                    // The offset is a shared scratch vector and is overwritten here.
                    l_2 offset = e2.e_2.a;
                    offset.j(touchRay.f);
                    offset.h(distance);
                    hitPoint.a(offset);
                }
            } else {
                // A ray parallel to the plane counts as a hit only when its origin lies on the
                // plane.
                float distance = groundPlane.e.c(touchRay.e) + groundPlane.f;
                if (distance == 0f && hitPoint != null) {
                    hitPoint.j(touchRay.e);
                }
            }
        }

        // Update the touch highlight on the bars
        float hitX = hitPoint.e;
        // Skipped entirely once the touch is released and the highlight has fully faded.
        if (isTouched || reflection.intensity != 0f) {
            if (isTouched && Settings.touchHighlight) {
                // The highlight fades in at 3 per second and out at 1.5 per second, limited to 0
                // to 1.
                reflection.intensity += 3f * dt;
                if (reflection.intensity > 1f)
                    reflection.intensity = 1f;
            } else {
                reflection.intensity -= 1.5f * dt;
                if (reflection.intensity < 0f)
                    reflection.intensity = 0f;
            }
            if (reflection.intensity == 0f) {
                Arrays.fill(reflection.values, 0f);
            } else {
                for (int i = 0; i < reflection.values.length; i++) {
                    // The falloff radius is 2 units with a circular profile, intensity * sqrt(1 -
                    // d²). For example, hitX = 0 gives full strength at i = 8.
                    float distance = Math.abs(hitX - i + 8f) / 2f;
                    if (distance > 1f) {
                        reflection.values[i] = 0f;
                    } else {
                        reflection.values[i] = f_2.c(reflection.intensity * (float) Math.sqrt(1f - distance * distance), 1f);
                    }
                }
            }
        }

        if (Settings.autoRotate) {
            // This pass goes through postProcessor on black and leaves out the far particles.
            postProcessor.b();
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(16384);
            drawLayer(false);
            postProcessor.end();
        }
        // Clear the buffer with the background color.
        GLES20.glClearColor(
                lifecycle.eqBackground.a,
                lifecycle.eqBackground.b,
                lifecycle.eqBackground.c, 1);
        // 16384 is GL_COLOR_BUFFER_BIT, so only colour is cleared.
        GLES20.glClear(16384);

        drawLayer(true);

        if (Settings.auroraEnabled) {
            titleView.draw(spriteList, lifecycle.artistNameColor, lifecycle.trackNameColor,
                    Settings.fadeRatio, Settings.fadeRatio, true, Settings.textFadeRatio);
        }

        spriteList.A(1, 771);
        spriteList.C(assets.sGlowAdditive);
        // The close layer pans by a different amount than the bars as escapeProgress changes.
        float closeTravel = (minRange + 4) / 2;
        camera.a.i((escapeProgress - .5f) * closeTravel, fadeOffsetY, 0);
        camera.d();
        spriteList.B(camera.f);
        spriteList.b();

        // Update the close particles
        float closeWidth = 0.5f * closeTravel - -0.5f * closeTravel + camera.j;
        particles.closeTime += dt;
        particles.closeHalfWidth = (particles.closeWidth = closeWidth + 1.2f) / 2f;
        for (int i = 0; i < Settings.closeParticleCount; i++) {
            ParticleField.Particle particle = particles.closeParticles[i];
            particle.position.e += particle.speed * dt;
            if (particle.position.e > 1f)
                particle.position.e -= 1f;
            float colorPosition = Math.min(14f, Math.max(0f, particle.position.e * 14f));
            int colorIndex = (int) colorPosition;
            k3.a_2.a(particle.color, lifecycle.eqBars[colorIndex], lifecycle.eqBars[colorIndex + 1], colorPosition - colorIndex);
            float alpha = Math.max(0f, (f_2.k(particle.fadeFrequency * particles.closeTime + particle.fadePhase) + 1f) / 2f);
            particle.color.d(alpha);
            float alphaSquared = alpha * alpha;
            particle.color.d = alphaSquared * alphaSquared * particle.color.d;
            particle.position.f = f_2.k(particles.closeTime * 0.3f + particle.wavePhase) * 0.09f + particle.baseY;
        }

        // Draw the close particles
        for (int i = 0; i < Settings.closeParticleCount; i++) {
            ParticleField.Particle particle = particles.closeParticles[i];
            spriteList.I(particle.color);
            spriteList.F(assets.particleCloseRegion,
                    particle.position.e * particles.closeWidth - particles.closeHalfWidth - 0.3f,
                    particle.position.f * centerTargetY - 0.3f, 0.6f, 0.6f);
            // The mirrored copy overwrites the alpha. This is harmless because the colour is
            // recomputed every frame before drawing.
            if (Settings.mirror) {
                particle.color.d(Settings.fadeRatio);
                spriteList.I(particle.color);
                spriteList.F(assets.particleCloseRegion,
                        particle.position.e * particles.closeWidth - particles.closeHalfWidth - 0.3f,
                        -particle.position.f * centerTargetY - 0.3f, 0.6f, 0.6f);
            }
        }
        spriteList.end();

        if (Settings.autoRotate) {
            // Runs after the whole scene is drawn, applying lensFlare to the pass captured above.
            postProcessor.p(1, true, 1);
            postProcessor.w = false;
            postProcessor.h(assets2.lensFlare);
            postProcessor.k();
        }
    }

    public final void drawLayer(boolean isLastPass) {

        float[] hsv = k3.a_2.a;
        // Uses the brightest background channel. 0.6 maps to 0 and 0.85 maps to 1.
        float lum = f_2.c((Math.max(lifecycle.eqBackground.c, Math.max(lifecycle.eqBackground.a, lifecycle.eqBackground.b)) - .6f) / .25f, 1f);
        float opaqueness = e2.d_2.c.a(lum);

        spriteList.A(1, 771);
        spriteList.C(assets.sGlowAdditive);
        spriteList.b();
        assets.sGlowAdditive.B("u_opaqueness", opaqueness);

        for (EqBar bar : bars) {
            // barColor is a static shared by every bar and instance, so it is refilled for each
            // bar.
            EqBar.barColor.f(lifecycle.eqBars[bar.index]);
            k3.a_2.a(EqBar.barColor, EqBar.barColor, lifecycle.eqBackgroundSecondary,
                    reflection.values[bar.index]);

            spriteList.I(EqBar.barColor);
            // Whole segments only, 0.45 units apart. For example, level 7.9 draws 7 segments.
            int y = (int) bar.level;
            // barSpacing must index both barDrawData and bars.
            Assets.DrawData dd = assets.barDrawData[Settings.barSpacing];
            for (int i = 0; i < y; i++) {
                spriteList.F(assets.bars[Settings.barSpacing], bar.x - dd.offsetY / 2, dd.offsetX + i * 0.45f, dd.offsetY, dd.size);
            }

            // Fades the marker out as the peak nears 0. For example, a peak of 0.4 gives alpha
            // 0.4.
            float markerA = bar.peak < 1 ? bar.peak / 1 : 1;

            //Draw the peak marker
            if (Settings.wrapText) {
                Assets.DrawData markerData = assets.markerDrawData[Settings.offsetX];
                EqBar.markerColor.f(EqBar.barColor);
                EqBar.markerColor.d(markerA);
                spriteList.F = EqBar.markerColor.g();
                spriteList.F(assets.markers[Settings.offsetX], bar.x - markerData.offsetY / 2, bar.peak * 0.45f + markerData.offsetX, markerData.offsetY, markerData.size);
            }

            if (Settings.mirror) {
                for (int i = 0; i < y; i++) {
                    EqBar.markerColor.f(EqBar.barColor);
                    // Reflected segments fade with depth. i = 0 gets 0.9 * fadeRatio, and i = 9
                    // gets 0.
                    EqBar.markerColor.d(Settings.fadeRatio * (9 - i) / 10f);
                    spriteList.I(EqBar.markerColor);
                    spriteList.F(assets.bars[Settings.barSpacing], bar.x - dd.offsetY / 2, dd.offsetX + -i * 0.45f, dd.offsetY, -dd.size);
                }
                if (Settings.wrapText) {
                    Assets.DrawData markerData = assets.markerDrawData[Settings.offsetX];
                    EqBar.markerColor.f(EqBar.barColor);
                    EqBar.markerColor.d((9f - bar.peak) * Settings.fadeRatio / 10f);
                    EqBar.markerColor.d(markerA);
                    spriteList.F = EqBar.markerColor.g();
                    spriteList.F(assets.markers[Settings.offsetX], bar.x - markerData.offsetY / 2, -markerData.size - bar.peak * 0.45f - markerData.offsetX, markerData.offsetY, markerData.size);
                }
            }
        }

        for (BarState barState : glowLines) {
            // Height scales with the eased level (0 to 1) and shrinks at the wrap edges. Alpha
            // uses the same edge ramp times smoothedLevel.
            float travelerHeight = barState.speed * barState.height * assets.glowLineTravelerHeight;
            float travelerWidth = assets.glowLineTravelerWidth * barState.height;
            barState.color.f(p1.b_2.e);
            barState.color.d(barState.height * barState.time);
            spriteList.F = barState.color.g();
            spriteList.F(assets.glowLineTravelerRegion, barState.x - travelerWidth / 2f, -travelerHeight / 2f, travelerWidth, travelerHeight);
        }

        if (isLastPass) {
            float heightScale = camera.k * 0.625f;
            for (int i = 0; i < Settings.farParticleCount; i++) {
                ParticleField.Particle particle = particles.farParticles[i];
                spriteList.I(particle.color);
                spriteList.F(assets.particleFarRegion,
                        particle.position.e * particles.farWidth - particles.farHalfWidth - 0.09f,
                        particle.position.f * heightScale - 0.09f, 0.18f, 0.18f);
                if (Settings.mirror) {
                    particle.color.d(Settings.fadeRatio);
                    spriteList.I(particle.color);
                    spriteList.F(assets.particleFarRegion,
                            particle.position.e * particles.farWidth - particles.farHalfWidth - 0.09f,
                            -particle.position.f * heightScale - 0.09f, 0.18f, 0.18f);
                }
            }
        }

        for (t2.e_2 quad : ribbons.singleColorQuads) {
            spriteList.k(quad);
        }
        for (t2.e_2 quad : ribbons.gradientQuads) {
            spriteList.k(quad);
        }
        spriteList.end();
    }

    @Override
    public final void pause() {

    }

    @Override
    public final void dispose() {
        super.dispose();
        postProcessor.dispose();
        effectsPipeline.dispose();
        assetManager.dispose();
    }

    @Override
    public final void resize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // drawFrame overwrites j and k every frame with world-unit values.
        camera.j = width;
        camera.k = height;
        postProcessor.o(60, width, height);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public final void resume() {

    }
}
