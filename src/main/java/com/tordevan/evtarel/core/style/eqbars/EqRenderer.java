/*
 * Renders an animated spectrum visualizer: per-band levels from the active effect drive sixteen
 * bars with falling peak markers, four glow lines that travel across the bars, far and close
 * particle layers, palette-colored ribbons and a highlight around the last touch. drawFrame first
 * advances all animation state with a clamped frame delta and places the orthographic camera for
 * the bar layer. It then calls drawLayer for bars, glow lines, far particles and ribbons, and
 * moves the camera again to draw the close particles. When Settings2.autoRotate is set, an extra
 * drawLayer pass is captured by the post processor and rendered with the lensFlare shader at the
 * end of the frame. resize must run before drawFrame, because the camera aspect divides by
 * viewWidth.
 */
package com.tordevan.evtarel.core.style.eqbars;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.tordevan.evtarel.core.Assets;

import app.color.ColorMath;
import app.effects.ColoredQuad;
import content.Asset;
import content.AssetAssigner;
import content.AssetContainer;
import effects.Ribbons;
import post.BlendPass;
import post.PostProcessor;

import java.util.Arrays;

import app.theme.palette.BaseRenderer;
import app.theme.palette.Settings2;

public final class EqRenderer extends BaseRenderer {
    /**
     * Asset container that supplies the "eq/" path prefix and declares the lensFlare shader;
     * assetManager loads it in the constructor and again on the reload key.
     */
    public static class LocalAssets implements AssetContainer {

        /**
         * Private, so only the enclosing renderer creates it, through the assets2 field.
         */
        private LocalAssets() {}

        @Override
        public String getAssetPathPrefix() {
            return "eq/";
        }

        @Override
        public void onAssetsLoaded() {

        }

        @Asset("lensFlare.vert")
        public ShaderProgram lensFlare;
    }

    /**
     * Built from the normal (0, 0, 1) and the origin, so touches are projected onto z = 0.
     */
    public static final Plane groundPlane = new Plane(new Vector3(0f, 0f, 1f), new Vector3(0f, 0f, 0f));
    /**
     * Holds the latest touch hit and is not reset when the touch ends, so the highlight fades out
     * around the last touched x.
     */
    public static Vector3 hitPoint = new Vector3();
    /** Scratch for the step along the touch ray. */
    private static final Vector3 rayStep = new Vector3();

    /**
     * Written only by resize; drawFrame divides by viewWidth for the camera aspect, so both must
     * be set before the first frame.
     */
    public int viewWidth;
    public int viewHeight;

    public BlendPass effectsPipeline = new BlendPass();

    public InputAdapter keyListener;

    public OrthographicCamera camera;
    /**
     * Sixteen bars, one per spectrum entry; index i in bars, spectrum and reflection.values always
     * refers to the same band.
     */
    public EqBar[] bars;
    public BarState[] glowLines;
    public Ribbons ribbons;
    public ParticleField particles;
    public Levels reflection;

    /**
     * Offscreen capture used only when Settings2.autoRotate is set; resize sizes it to the screen.
     */
    public PostProcessor postProcessor = new PostProcessor(7.0f, false);

    /**
     * Horizon glow factor in 0..1, eased toward its target at 2 per second; it scales the ribbon
     * colors and the glow line brightness.
     */
    public float smoothedLevel;
    public float[] spectrum;

    public AssetAssigner assetManager = new AssetAssigner();
    public LocalAssets assets2 = new LocalAssets();

    public EqRenderer(BaseRenderer.RendererArgs args) {
        super(args);


        smoothedLevel = 0;

        spectrum = new float[16];

        keyListener = new InputAdapter() {
            @Override
            public final boolean keyDown(int keycode) {
                // Keycode 54 reloads the local assets; finishLoading blocks until loading is done,
                // so lensFlare is assigned again before the next frame uses it.
                if (keycode == 54) { // Reload the local assets
                    assetManager.unload(assets2);
                    assetManager.load(assets2);
                    assetManager.finishLoading();

                    return true;
                }
                return false;
            }
        };

        camera = new OrthographicCamera();

        bars = new EqBar[16];
        // Places the bars one unit apart and centered on x = 0: with 16 bars barX runs from -7.5
        // to 7.5, so bar i sits at i - 7.5.
        float barX = -bars.length / 2f + 0.5f;
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new EqBar(barX++, i);
        }

        reflection = new Levels(16);

        ribbons = new Ribbons(assets);

        glowLines = new BarState[4];
        for (int i = 0; i < glowLines.length; i++) {
            // The four glow lines start at x 0, 0.25, 0.5 and 0.75 and then move independently.
            glowLines[i] = new BarState(i * .25f);
        }

        particles = new ParticleField();

        // Blocking load, so lensFlare is set before the first drawFrame can render with it.
        assetManager.load(assets2);
        assetManager.finishLoading();
    }

    @Override
    public final InputProcessor createDrawer() {
        return keyListener;
    }

    @Override
    public final void drawFrame(float xOffset) {
        // Caps the delta at 0.1 s so a stall does not make the animation jump; while active is
        // set, dt is zero, which freezes all motion but still draws.
        float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
        if (active) {
            dt = 0;
        }

        // Scaling by eqValueScale happens first; a false return from fillSpectrum then zeroes the
        // whole array, so the bars fall instead of showing old values.
        final boolean gotLevels = getActiveEffect().fillSpectrum(spectrum);
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] *= Settings2.eqValueScale;
        }
        if (!gotLevels) {
            Arrays.fill(spectrum, 0);
        }

        // Calculate smoothedLevel
        float levelTarget;
        switch (Settings2.horizonGlowMode) {
            case 1: // never
                levelTarget = 0;
                break;
            case 2: // with sound
                // Uses bar levels from the previous frame, because the bars are updated further
                // down; the target is 1 once the summed level reaches 0.001.
                float levelSum = 0;
                for (EqBar bar : bars) {
                    levelSum += bar.level / 10f;
                }
                levelTarget = levelSum < 0.0001f ? 0f : 1f;
                break;
            default: // Always: the full level
                levelTarget = 1f;
        }

        // Steps toward the target at 2 per second without overshooting; going from 0 to 1 takes
        // half a second.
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
        boolean isLandscape = viewWidth > viewHeight;
        float verticalOffset = .5f - Settings2.textFadeRatio;
        // Landscape uses Settings2.minRange and portrait uses Settings2.bandCount; the view is 16
        // - minRange units wide, so minRange 4 gives 12 units.
        int minRange = isLandscape ? Settings2.minRange : Settings2.bandCount;

        camera.viewportWidth = 16f - minRange;
        // Keeps the screen aspect: a 12-unit width on a 1920 by 1080 view gives a height of 6.75.
        camera.viewportHeight = camera.viewportWidth * viewHeight / viewWidth;
        camera.update();
        float fadeOffsetY = verticalOffset * camera.viewportHeight;
        // Scales the close particles' y positions later in the frame.
        float centerTargetY = camera.viewportHeight * 0.5f + fadeOffsetY;

        float travelWidth = minRange + 2;
        // xOffset 0 to 1 pans the camera from -travelWidth/2 to +travelWidth/2. For
        // example, minRange 4 gives -3 to 3.
        camera.position.set((xOffset - .5f) * travelWidth, fadeOffsetY, 0);
        camera.update();
        // This projection is also used by drawLayer and by the title view.
        spriteList.setProjectionMatrix(camera.combined);

        for (int i = 0; i < bars.length; i++) {
            EqBar bar = bars[i];
            // Maps spectrum values to the bar range 0..10; snap bars take this value directly and
            // skip the rate logic.
            float target = spectrum[i] * 10f;
            if (bar.snap) {
                bar.level = target;
            } else {
                // A nonzero target sets a rate that would reach it in 0.1 s, for example level 2
                // and target 7 give rate 50; a zero target keeps the previous target and rate.
                if (target != 0) {
                    bar.target = Math.min(10f, target);
                    bar.rate = (bar.target - bar.level) / 0.1f;
                    bar.reachedTarget = false;
                }
                if (!bar.reachedTarget) {
                    bar.level += bar.rate * dt;
                    // The bar reaches its target once it passes it in the direction of travel, or
                    // when the rate is zero; after that it falls at 12 per second until a new
                    // nonzero target arrives.
                    if ((bar.rate < 0 && bar.level < bar.target) || (bar.rate > 0 && bar.level > bar.target) || bar.rate == 0)
                        bar.reachedTarget = true;
                } else {
                    bar.level -= 12f * dt;
                    if (bar.level < 0)
                        bar.level = 0;
                }
            }
            // The clamp bounds snap bars and any overshoot of the rate step to 0..10.
            bar.level = MathUtils.clamp(bar.level, 0f, 10f);

            // The peak jumps to the level and stops falling when exceeded; otherwise it
            // accelerates downward at 45 per second squared up to 7.5 per second and never drops
            // below the level.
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
        ribbons.colorA.set(lifecycle.eqBars[0]);
        ribbons.colorA.mul(smoothedLevel);
        // The two single-color quads take band 0 and band 15, both dimmed by smoothedLevel.
        ribbons.singleColorQuads[0].setColor2(ribbons.colorA);
        ribbons.colorB.set(lifecycle.eqBars[15]);
        ribbons.colorB.mul(smoothedLevel);
        ribbons.singleColorQuads[1].setColor2(ribbons.colorB);
        // Gradient quad 0 runs from band 0 to the midpoint of bands 0 and 1, quad i from midpoint
        // (i-1, i) to midpoint (i, i+1), and quad 15 ends at band 15; the hardcoded 15 needs 16
        // gradient quads.
        ribbons.colorA.set(lifecycle.eqBars[0]);
        ribbons.colorA.mul(smoothedLevel);
        ColorMath.interpolate(ribbons.colorB, lifecycle.eqBars[0], lifecycle.eqBars[1], 0.5f);
        ribbons.colorB.mul(smoothedLevel);
        ribbons.gradientQuads[0].setGradientColors(ribbons.colorA, ribbons.colorB);
        int lastQuad = ribbons.gradientQuads.length - 1;
        for (int i = 1; i < lastQuad; i++) {
            // colorB is already scaled by smoothedLevel, so copying it keeps neighbouring quads'
            // shared edges the same color without scaling twice.
            ribbons.colorA.set(ribbons.colorB);
            ColorMath.interpolate(ribbons.colorB, lifecycle.eqBars[i], lifecycle.eqBars[i + 1], 0.5f);
            ribbons.colorB.mul(smoothedLevel);
            ribbons.gradientQuads[i].setGradientColors(ribbons.colorA, ribbons.colorB);
        }
        ribbons.colorA.set(ribbons.colorB);
        ribbons.colorB.set(lifecycle.eqBars[15]);
        ribbons.colorB.mul(smoothedLevel);
        ribbons.gradientQuads[15].setGradientColors(ribbons.colorA, ribbons.colorB);

        for (BarState aGlowLine : glowLines) {
            float averageSurroundingLevel = 0;
            for (int i = 0; i < 4; i++) {
                // Adding 7.5 turns a world x into a band index, and i adds offsets -2 to 1; x = 0
                // samples bands 6, 7, 8 and 9. Out-of-range bands add zero but still count in the
                // division by 4.
                int index = Math.round(aGlowLine.x - 2f + i + 7.5f);
                averageSurroundingLevel += (index >= 0 && index < bars.length) ? bars[index].level / 10f : 0;
            }
            averageSurroundingLevel /= 4f;
            // Speed closes its gap to the average as if in 0.2 s, is snapped to the average
            // instead of overshooting, and is then clamped to 0..1.
            float accel = (averageSurroundingLevel - aGlowLine.speed) / .2f;
            aGlowLine.speed += accel * dt;
            if ((accel > 0 && aGlowLine.speed > averageSurroundingLevel)
                    || (accel < 0 && aGlowLine.speed < averageSurroundingLevel)) {
                aGlowLine.speed = averageSurroundingLevel;
            }

            if (aGlowLine.speed > 1f)
                aGlowLine.speed = 1f;
            else if (aGlowLine.speed < 0)
                aGlowLine.speed = 0;


            // Moves right at one unit per second and wraps by 17 units from 8.5 to -8.5.
            aGlowLine.x += 1f * dt;
            if (aGlowLine.x > 8.5f)
                aGlowLine.x -= 17f;

            // Height ramps from 0 at x = -8.5 to 1 at -7.5, and back down between 7.5 and 8.5,
            // fading the line in and out at the edges.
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
        float farWidth = 0.5f * travelWidth - travelWidth * -0.5f + camera.viewportWidth;
        particles.farTime += dt;
        particles.farHalfWidth = (particles.farWidth = farWidth + 0.36f) / 2f;
        // Settings2.fadeOutMillis is used as the far particle count and must not exceed
        // farParticles.length.
        for (int i = 0; i < Settings2.fadeOutMillis; i++) {
            ParticleField.Particle particle = particles.farParticles[i];
            particle.position.x += particle.speed * dt;
            if (particle.position.x > 1f)
                particle.position.x -= 1f;
            // Capping at 14 keeps colorIndex + 1 within band 15; x = 0.5 gives position 7.0,
            // exactly band 7.
            float colorPosition = Math.min(14f, Math.max(0f, particle.position.x * 14f));
            int colorIndex = (int) colorPosition;
            ColorMath.interpolate(particle.color, lifecycle.eqBars[colorIndex], lifecycle.eqBars[colorIndex + 1], colorPosition - colorIndex);
            // mul scales alpha as well, so the final alpha is alpha to the fifth power times the
            // interpolated alpha; alpha 0.5 gives 0.03125. Scaling the rgb by alpha matches the
            // GL_ONE source blend used when drawing.
            float alpha = Math.max(0f, (MathUtils.sin(particle.fadeFrequency * particles.closeTime + particle.fadePhase) + 1f) / 2f);
            particle.color.mul(alpha);
            float alphaSquared = alpha * alpha;
            particle.color.a = alphaSquared * alphaSquared * particle.color.a;
            // Bobs each particle around its baseY with amplitude 0.06.
            particle.position.y = MathUtils.sin(particles.farTime * 0.4f + particle.wavePhase) * 0.06f + particle.baseY;
        }


        Input input = Gdx.input;
        boolean isTouched = input.isTouched(0);
        if (isTouched) {
            float touchX = input.getX();
            int touchY;
            synchronized (input) {
                touchY = input.getY();
            }
            // The ray goes through the camera as placed for the bar layer, so hitPoint is in bar
            // coordinates.
            Ray touchRay = camera.getPickRay(touchX, touchY);

            // Intersect the touch ray with the ground plane
            float denominator = touchRay.direction.dot(groundPlane.normal);
            // Ray and plane intersection with t = -(origin·n + d) / (direction·n); the plane
            // passes through the origin, so d is 0 and a hit needs t of zero or more.
            if (denominator != 0f) {
                float distance = -(touchRay.origin.dot(groundPlane.normal) + groundPlane.d) / denominator;
                if (!(distance < 0f) && hitPoint != null) {
                    hitPoint.set(touchRay.origin);
                    Vector3 offset = rayStep;
                    offset.set(touchRay.direction);
                    offset.scl(distance);
                    hitPoint.add(offset);
                }
            } else {
                // A ray parallel to the plane counts as a hit only when its origin lies on the
                // plane.
                float distance = groundPlane.normal.dot(touchRay.origin) + groundPlane.d;
                if (distance == 0f && hitPoint != null) {
                    hitPoint.set(touchRay.origin);
                }
            }
        }

        // Update the touch highlight on the bars
        float hitX = hitPoint.x;
        // While touched with touchHighlight on, intensity rises at 3 per second to 1; otherwise it
        // falls at 1.5 per second. Once it reaches zero the values are cleared and the block is
        // skipped until the next touch.
        if (isTouched || reflection.intensity != 0f) {
            if (isTouched && Settings2.touchHighlight) {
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
                    // d²). For example, hitX = 0.5 gives full strength at i = 8.
                    float distance = Math.abs(hitX - i + 7.5f) / 2f;
                    if (distance > 1f) {
                        reflection.values[i] = 0f;
                    } else {
                        reflection.values[i] = MathUtils.clamp(reflection.intensity * (float) Math.sqrt(1f - distance * distance), 0f, 1f);
                    }
                }
            }
        }

        // The capture pass clears to black and draws the layer without far particles; the
        // lensFlare pass renders it at the end of the frame.
        if (Settings2.autoRotate) {
            postProcessor.begin();
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            drawLayer(false);
            postProcessor.end();
        }
        // Clear the buffer with the background color.
        Gdx.gl.glClearColor(
                lifecycle.eqBackground.r,
                lifecycle.eqBackground.g,
                lifecycle.eqBackground.b, 1);
        // The main pass clears to the palette background and draws the full layer, far particles
        // included.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        drawLayer(true);

        if (Settings2.showMetaData) {
            titleView.draw(spriteList, lifecycle.artistNameColor, lifecycle.trackNameColor,
                    Settings2.fadeRatio, Settings2.fadeRatio, true, Settings2.textFadeRatio);
        }

        // Premultiplied alpha blending for the close layer, matching particle colors already
        // scaled by alpha.
        spriteList.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        spriteList.setShader(assets.sGlowAdditive);
        // The close layer pans by a different amount than the bars as xOffset changes.
        float closeTravel = (minRange + 4) / 2f;
        // With minRange 4, closeTravel is 4, so this layer pans from -2 to 2 while the bars pan
        // from -3 to 3.
        camera.position.set((xOffset - .5f) * closeTravel, fadeOffsetY, 0);
        camera.update();
        spriteList.setProjectionMatrix(camera.combined);
        spriteList.begin();

        // Update the close particles
        float closeWidth = 0.5f * closeTravel - -0.5f * closeTravel + camera.viewportWidth;
        particles.closeTime += dt;
        // The 1.2 margin is twice the close particle size of 0.6, so sprites can leave the view
        // before they wrap.
        particles.closeHalfWidth = (particles.closeWidth = closeWidth + 1.2f) / 2f;
        // Settings2.fadeInMillis is used as the close particle count; color and alpha work as for
        // the far particles, with a slower and larger bob of 0.09.
        for (int i = 0; i < Settings2.fadeInMillis; i++) {
            ParticleField.Particle particle = particles.closeParticles[i];
            particle.position.x += particle.speed * dt;
            if (particle.position.x > 1f)
                particle.position.x -= 1f;
            float colorPosition = Math.min(14f, Math.max(0f, particle.position.x * 14f));
            int colorIndex = (int) colorPosition;
            ColorMath.interpolate(particle.color, lifecycle.eqBars[colorIndex], lifecycle.eqBars[colorIndex + 1], colorPosition - colorIndex);
            float alpha = Math.max(0f, (MathUtils.sin(particle.fadeFrequency * particles.closeTime + particle.fadePhase) + 1f) / 2f);
            particle.color.mul(alpha);
            float alphaSquared = alpha * alpha;
            particle.color.a = alphaSquared * alphaSquared * particle.color.a;
            particle.position.y = MathUtils.sin(particles.closeTime * 0.3f + particle.wavePhase) * 0.09f + particle.baseY;
        }

        // Draw the close particles
        for (int i = 0; i < Settings2.fadeInMillis; i++) {
            ParticleField.Particle particle = particles.closeParticles[i];
            spriteList.setColor(particle.color);
            // x in 0..1 maps across closeWidth centered on zero, and subtracting 0.3 centers the
            // 0.6-unit sprite.
            spriteList.draw(assets.particleCloseRegion,
                    particle.position.x * particles.closeWidth - particles.closeHalfWidth - 0.3f,
                    particle.position.y * centerTargetY - 0.3f, 0.6f, 0.6f);
            if (Settings2.mirror) {
                // Dims particle.color in place; this does not carry over, because the color is
                // recomputed each frame.
                particle.color.mul(Settings2.fadeRatio);
                spriteList.setColor(particle.color);
                spriteList.draw(assets.particleCloseRegion,
                        particle.position.x * particles.closeWidth - particles.closeHalfWidth - 0.3f,
                        -particle.position.y * centerTargetY - 0.3f, 0.6f, 0.6f);
            }
        }
        spriteList.end();

        if (Settings2.autoRotate) {
            // Runs after all other drawing, rendering the captured layer through lensFlare with
            // autoClear switched off.
            postProcessor.configure(1, true, 1);
            postProcessor.autoClear = false;
            postProcessor.setShader(assets2.lensFlare);
            postProcessor.render();
        }
    }

    /**
     * Draws bars, peak markers, their mirrored copies, glow lines, far particles (only when
     * isLastPass) and the ribbons in one batch, in that order.
     */
    public final void drawLayer(boolean isLastPass) {

        // Opaqueness comes from the brightest background channel: 0 at 0.6 or below, 1 at 0.85 or
        // above, smoothed between; a channel of 0.725 gives lum 0.5. The uniform is set after
        // begin, once the batch has bound the shader.
        float lum = MathUtils.clamp((Math.max(lifecycle.eqBackground.b, Math.max(lifecycle.eqBackground.r, lifecycle.eqBackground.g)) - .6f) / .25f, 0f, 1f);
        float opaqueness = Interpolation.smooth2.apply(lum);

        spriteList.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        spriteList.setShader(assets.sGlowAdditive);
        spriteList.begin();
        assets.sGlowAdditive.setUniformf("u_opaqueness", opaqueness);

        for (EqBar bar : bars) {
            // Blends each bar toward eqBackgroundSecondary by its touch highlight value; barColor
            // and markerColor are static scratch colors shared by all bars.
            EqBar.barColor.set(lifecycle.eqBars[bar.index]);
            ColorMath.interpolate(EqBar.barColor, EqBar.barColor, lifecycle.eqBackgroundSecondary,
                    reflection.values[bar.index]);

            spriteList.setColor(EqBar.barColor);
            // Draws one segment per whole level unit, stacked 0.45 apart, so a level of 3.7 gives
            // three segments; DrawData's offsetY is passed as the width and offsetX as the base y.
            int y = (int) bar.level;
            Assets.DrawData barData = assets.barDrawData[Settings2.barSpacing];
            for (int i = 0; i < y; i++) {
                spriteList.draw(assets.bars[Settings2.barSpacing], bar.x - barData.offsetY / 2, barData.offsetX + i * 0.45f, barData.offsetY, barData.size);
            }

            // Marker alpha follows the peak below 1, so a peak of 0.4 gives alpha 0.4.
            float markerA = bar.peak < 1 ? bar.peak / 1 : 1;

            //Draw the peak marker
            if (Settings2.wrapText) {
                Assets.DrawData markerData = assets.markerDrawData[Settings2.offsetX];
                EqBar.markerColor.set(EqBar.barColor);
                EqBar.markerColor.mul(markerA);
                spriteList.setPackedColor(EqBar.markerColor.toFloatBits());
                spriteList.draw(assets.markers[Settings2.offsetX], bar.x - markerData.offsetY / 2, bar.peak * 0.45f + markerData.offsetX, markerData.offsetY, markerData.size);
            }

            if (Settings2.mirror) {
                for (int i = 0; i < y; i++) {
                    EqBar.markerColor.set(EqBar.barColor);
                    // Mirrored segments fade with depth: segment 0 is scaled by 0.9 times
                    // fadeRatio, and a negative height flips each sprite below its base.
                    EqBar.markerColor.mul(Settings2.fadeRatio * (9 - i) / 10f);
                    spriteList.setColor(EqBar.markerColor);
                    spriteList.draw(assets.bars[Settings2.barSpacing], bar.x - barData.offsetY / 2, barData.offsetX + -i * 0.45f, barData.offsetY, -barData.size);
                }
                if (Settings2.wrapText) {
                    Assets.DrawData markerData = assets.markerDrawData[Settings2.offsetX];
                    EqBar.markerColor.set(EqBar.barColor);
                    EqBar.markerColor.mul((9f - bar.peak) * Settings2.fadeRatio / 10f);
                    EqBar.markerColor.mul(markerA);
                    spriteList.setPackedColor(EqBar.markerColor.toFloatBits());
                    spriteList.draw(assets.markers[Settings2.offsetX], bar.x - markerData.offsetY / 2, -markerData.size - bar.peak * 0.45f - markerData.offsetX, markerData.offsetY, markerData.size);
                }
            }
        }

        for (BarState barState : glowLines) {
            // Traveler height scales with the eased speed and the edge fade, width with the edge
            // fade only; the sprite is centered on y = 0 and its white color is dimmed by height
            // times smoothedLevel.
            float travelerHeight = barState.speed * barState.height * assets.glowLineTravelerHeight;
            float travelerWidth = assets.glowLineTravelerWidth * barState.height;
            barState.color.set(Color.WHITE);
            barState.color.mul(barState.height * barState.time);
            spriteList.setPackedColor(barState.color.toFloatBits());
            spriteList.draw(assets.glowLineTravelerRegion, barState.x - travelerWidth / 2f, -travelerHeight / 2f, travelerWidth, travelerHeight);
        }

        if (isLastPass) {
            // Far particles are drawn only in the last pass, with y scaled by 0.625 of the view
            // height and a 0.18-unit sprite centered on its position.
            float heightScale = camera.viewportHeight * 0.625f;
            for (int i = 0; i < Settings2.fadeOutMillis; i++) {
                ParticleField.Particle particle = particles.farParticles[i];
                spriteList.setColor(particle.color);
                spriteList.draw(assets.particleFarRegion,
                        particle.position.x * particles.farWidth - particles.farHalfWidth - 0.09f,
                        particle.position.y * heightScale - 0.09f, 0.18f, 0.18f);
                if (Settings2.mirror) {
                    particle.color.mul(Settings2.fadeRatio);
                    spriteList.setColor(particle.color);
                    spriteList.draw(assets.particleFarRegion,
                            particle.position.x * particles.farWidth - particles.farHalfWidth - 0.09f,
                            -particle.position.y * heightScale - 0.09f, 0.18f, 0.18f);
                }
            }
        }

        // Ribbons are drawn last in the batch, so they appear above the bars and particles.
        for (ColoredQuad quad : ribbons.singleColorQuads) {
            spriteList.draw(quad);
        }
        for (ColoredQuad quad : ribbons.gradientQuads) {
            spriteList.draw(quad);
        }
        spriteList.end();
    }

    @Override
    public final void onPause() {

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
        // These pixel sizes are replaced with world units by drawFrame on the next frame.
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        postProcessor.resize(60, width, height);
        Gdx.gl.glViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public final void onResume() {

    }
}
