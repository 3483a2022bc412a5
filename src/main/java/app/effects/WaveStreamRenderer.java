package app.effects;

import com.badlogic.gdx.math.Matrix4;
import com.tordevan.evtarel.core.Assets;

import app.mesh.ShaderProgram;

import e2.ColorPalette;
import e2.Rotation;

import j2.ObjectArray;
import j2.ObjectPool;

import l3.QuadBatch;

import graphics.sprite.RotatedSprite;

import o3.TweenRunner;

import p1.Color2;
import p1.ViewCamera;

import graphics.RangesKt;
import graphics.TextureRegion;

import s5.Intrinsics;

import util.random.RandomGenerator;

import v5.FloatRange;
import v5.Range;

/**
 * Spawns pooled wave streams, fades them on each update and draws them additively, each one
 * rotated by its own amplitude in degrees.
 */
public final class WaveStreamRenderer {
    public final TweenRunner tweenRunner;
    public final int streamCount;
    public final Range<Float> streamLength;
    public final Range<Float> minRadius;
    public final Range<Float> startWidth;
    public final Range<Float> endWidth;
    public final Range<Float> lengthStart;
    public final Range<Float> secondStreamThickness;
    public final Range<Float> alpha;
    public final Range<Float> secondAlpha;
    public final Range<Float> secondStreamDelay;
    public final Range<Float> secondStreamPhaseOffset;
    public final WaveEffectPool pool;
    public final ObjectArray<WaveEffect> activeStreams;
    public final Matrix4 transform;

    public WaveStreamRenderer(Assets assets, TweenRunner tweenRunner, int number,
                              FloatRange streamLength, FloatRange minRadius, FloatRange startWidth, FloatRange endWidth, FloatRange lengthStart,
                              Range secondStreamThickness, FloatRange alpha, Range secondAlpha, Range secondStreamDelay,
                              Range secondStreamPhaseOffset) {
        Intrinsics.checkNotNullParameter(assets, "assets");
        Intrinsics.checkNotNullParameter(tweenRunner, "tweenRunner");
        Intrinsics.checkNotNullParameter(secondStreamThickness, "secondStreamThickness");
        Intrinsics.checkNotNullParameter(secondAlpha, "secondAlpha");
        Intrinsics.checkNotNullParameter(secondStreamDelay, "secondStreamDelay");
        Intrinsics.checkNotNullParameter(secondStreamPhaseOffset, "secondStreamPhaseOffset");
        this.tweenRunner = tweenRunner;
        streamCount = number;
        this.streamLength = streamLength;
        this.minRadius = minRadius;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.lengthStart = lengthStart;
        this.secondStreamThickness = secondStreamThickness;
        this.alpha = alpha;
        this.secondAlpha = secondAlpha;
        this.secondStreamDelay = secondStreamDelay;
        this.secondStreamPhaseOffset = secondStreamPhaseOffset;
        pool = new WaveEffectPool(this);
        activeStreams = new ObjectArray<>();
        transform = new Matrix4();
    }

    public final void draw(QuadBatch<RotatedSprite> batch, ViewCamera camera, ShaderProgram shaderProgram) {
        Intrinsics.checkNotNullParameter(batch, "batch");
        Intrinsics.checkNotNullParameter(camera, "camera");
        Intrinsics.checkNotNullParameter(shaderProgram, "shaderProgram");
        batch.setProjectionMatrix(camera.projectionView);
        batch.setShader(shaderProgram);
        batch.begin();
        Intrinsics.checkNotNullExpressionValue(batch.shader, "requireShader()");
        // Flush so quads already queued are drawn before the blend mode changes.
        batch.flush();
        // GL_ONE, GL_ONE gives additive blending, so overlapping streams brighten instead of
        // covering each other.
        batch.setBlendFunction(1, 1);
        batch.setShader(shaderProgram);
        ObjectArray.ArrayIterator<WaveEffect> it = activeStreams.iterator();
        while (it.hasNext()) {
            WaveEffect wave = it.next();
            Matrix4 matrix = transform;
            matrix.h(camera.projectionView);
            float amplitude = wave.amplitude;
            // A zero angle needs no rotation, so this step is skipped.
            if (amplitude != 0.0f) {
                // Rotate about the z axis; the angle is in degrees
                Rotation rotation = Matrix4.f;
                // For example, 90 degrees becomes about 1.5708 radians.
                rotation.setAxisAngleRadians(0.0f, 0.0f, 1.0f, amplitude * 0.017453292f);
                matrix.f(rotation);
            }
            // Set for each wave so its quads are drawn with its own rotation.
            batch.setProjectionMatrix(transform);
            for (ColoredQuad quad : wave.quads) {
                batch.draw(quad);
            }
        }
        batch.setShader(null);
        batch.end();
        batch.setShader(null);
    }

    public final void spawn(float rippleSize, float amplitude, float rippleY, Color2 color,
                            TextureRegion textureRegion, boolean useOpposedRings) {
        Intrinsics.checkNotNullParameter(color, "color");
        float startWidth = RangesKt.randomIn(this.startWidth) * rippleSize;
        float endWidth = RangesKt.randomIn(this.endWidth) * rippleSize;
        RandomGenerator.SharedRandom random = RandomGenerator.DEFAULT;
        // A random phase within one full turn of 2π radians.
        float phaseOffset = random.nextFloat2() * 6.2831855f;
        float randomX = random.nextFloat2() * ColorPalette.span();
        float rippleX = androidx.activity.e_2.f(rippleY, amplitude, randomX, amplitude);
        boolean invert = random.nextBoolean2();
        if (invert) rippleX *= -1.0f;
        // How far randomX lies from 0.5; for example, 0.1 gives 0.4.
        float centerSkewOffset = Math.abs(randomX - 0.5f);
        float streamSpread = RangesKt.lerp(minRadius, centerSkewOffset);
        // Centered on 360 within ±streamSpread, so a spread of 20 gives 340 to 380. Inverted
        // streams add 180 so they face the mirrored side. Angles are not wrapped back below 360.
        float angle = (360.0f - streamSpread) + (random.nextFloat2() * (2 * streamSpread)) + (invert ? 180.0f : 0.0f);
        // Picked once so that a paired second stream has the same length.
        float length = RangesKt.randomIn(streamLength);
        WaveEffect waveStream = (WaveEffect) pool.obtain();
        waveStream.draw(textureRegion, rippleSize, length, startWidth, endWidth, phaseOffset, RangesKt.randomIn(lengthStart), 0.0f, color, angle, RangesKt.randomIn(alpha), rippleX);
        activeStreams.add(waveStream);
        // The second stream reuses the size, length, widths, angle and position of the first. It
        // shifts the phase and picks its own thickness, delay and alpha.
        if (useOpposedRings) {
            WaveEffect waveStream2 = (WaveEffect) pool.obtain();
            waveStream2.draw(textureRegion, rippleSize, length, startWidth, endWidth, RangesKt.randomIn(secondStreamPhaseOffset) + phaseOffset, RangesKt.randomIn(secondStreamThickness), RangesKt.randomIn(secondStreamDelay), color, angle, RangesKt.randomIn(secondAlpha), rippleX);
            activeStreams.add(waveStream2);
        }
    }

    public final void update() {
        ObjectArray streams = activeStreams;
        ObjectPool streamPool = pool;
        int size = streams.size;
        int keptCount = 0;
        for (int index = 0; index < size; index++) {
            Object element = streams.items[index];
            WaveEffect wave = (WaveEffect) element;
            // Each step fades in over the first 30% of its travel and out over the last 30%
            for (WaveEffect.WaveStep step : wave.waveSteps) {
                // For example, an xDist of 0.15 gives 0.5, 0.5 gives 1, and 0.85 gives 0.5.
                // Anything outside (0, 1) gives 0.
                float xDist = wave.tweenValues.value - step.progress;
                float fadeScale = 0.0f;
                if (!(xDist <= 0.0f) && !(xDist >= 1.0f)) {
                    if (xDist < 0.3f) {
                        fadeScale = xDist / 0.3f;
                    } else if (xDist > 0.7f) {
                        fadeScale = (1.0f - xDist) / 0.3f;
                    } else {
                        fadeScale = 1.0f;
                    }
                }
                step.yTop = step.alpha * fadeScale * wave.fadeAlpha;
            }
            // This runs only after every step's alpha is set, because quad i also reads step i +
            // 1. waveSteps must have at least one more entry than quads.
            int j = wave.quads.length;
            for (int i1 = 0; i1 < j; i1++) {
                WaveEffect.WaveStep thisStep = wave.waveSteps[i1];
                WaveEffect.WaveStep nextStep = wave.waveSteps[i1 + 1];
                // packedColor and colorG take this step's alpha, while colorR and colorB take the
                // next step's, so alpha blends along each quad.
                wave.quads[i1].packedColor = ColoredQuad.packColorAlpha(wave.quads[i1].packedColor, thisStep.yTop);
                wave.quads[i1].colorG = ColoredQuad.packColorAlpha(wave.quads[i1].colorG, thisStep.yTop);
                wave.quads[i1].colorR = ColoredQuad.packColorAlpha(wave.quads[i1].colorR, nextStep.yTop);
                wave.quads[i1].colorB = ColoredQuad.packColorAlpha(wave.quads[i1].colorB, nextStep.yTop);
            }
            // Keep live streams packed at the front; finished ones go back to the pool
            boolean shouldRemove = wave.tweenValues.value >= 2.0f;
            if (!shouldRemove) {
                // Skips the write while nothing has been removed yet.
                if (keptCount != index) {
                    streams.items[keptCount] = element;
                }
                keptCount++;
            } else if (streamPool != null) {
                streamPool.free(element);
            }
        }

        // size was read before the loop. Dropping the tail leaves only the kept streams, in their
        // original order.
        if (keptCount < streams.size) {
            streams.truncate(keptCount);
        }
    }
}
