/*
 * Spawns, animates and draws pooled wave streams. spawn samples the configured ranges to set up
 * one or two WaveEffects from the pool and appends them to activeStreams. update recomputes each
 * stream's per-step alpha from its tween value and returns finished streams to the pool. draw
 * renders every queued quad with additive blending, using a projection rotated for each stream.
 * The three calls share activeStreams and the pool, and streams leave the list only through
 * update.
 */
package app.effects;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.tordevan.evtarel.core.Assets;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.graphics.Camera;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import batch.CompliantBatch;

import graphics.sprite.RotatedSprite;

import tween.TweenManager;

import com.badlogic.gdx.graphics.Color;

import graphics.RangesKt;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.ClosedRange;

public final class WaveStreamRenderer {
    public final TweenManager tweenRunner;
    public final int streamCount;
    /**
     * Each range field is sampled afresh for every spawned stream through RangesKt.randomIn,
     * except minRadius, which spawn interpolates by position instead.
     */
    public final ClosedRange<Float> streamLength;
    public final ClosedRange<Float> minRadius;
    public final ClosedRange<Float> startWidth;
    public final ClosedRange<Float> endWidth;
    public final ClosedRange<Float> lengthStart;
    public final ClosedRange<Float> secondStreamThickness;
    public final ClosedRange<Float> alpha;
    public final ClosedRange<Float> secondAlpha;
    public final ClosedRange<Float> secondStreamDelay;
    public final ClosedRange<Float> secondStreamPhaseOffset;
    public final WaveEffectPool pool;
    /**
     * Streams spawned and not yet finished; draw walks it in order and update compacts it in
     * place.
     */
    public final Array<WaveEffect> activeStreams;
    /**
     * Scratch matrix that draw reloads from the camera for each stream, so no matrix is allocated
     * per frame.
     */
    public final Matrix4 transform;

    public WaveStreamRenderer(Assets assets, TweenManager tweenRunner, int number,
                              ClosedFloatingPointRange<Float> streamLength, ClosedFloatingPointRange<Float> minRadius, ClosedFloatingPointRange<Float> startWidth, ClosedFloatingPointRange<Float> endWidth, ClosedFloatingPointRange<Float> lengthStart,
                              ClosedRange<Float> secondStreamThickness, ClosedFloatingPointRange<Float> alpha, ClosedRange<Float> secondAlpha, ClosedRange<Float> secondStreamDelay,
                              ClosedRange<Float> secondStreamPhaseOffset) {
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
        activeStreams = new Array<>();
        transform = new Matrix4();
    }

    public final void draw(CompliantBatch<RotatedSprite> batch, Camera camera, ShaderProgram shaderProgram) {
        Intrinsics.checkNotNullParameter(batch, "batch");
        Intrinsics.checkNotNullParameter(camera, "camera");
        Intrinsics.checkNotNullParameter(shaderProgram, "shaderProgram");
        // The camera projection is installed before begin so the batch starts with it; it is
        // replaced for each stream below.
        batch.setProjectionMatrix(camera.combined);
        batch.setShader(shaderProgram);
        batch.begin();
        // Fails fast if the batch has no shader after begin.
        Intrinsics.checkNotNullExpressionValue(batch.getShader(), "requireShader()");
        batch.flush();
        // Blend factors 1 and 1 are GL_ONE for source and destination, so overlapping streams add
        // their colours and brighten instead of covering one another.
        batch.setBlendFunction(1, 1);
        batch.setShader(shaderProgram);
        Array.ArrayIterator<WaveEffect> it = activeStreams.iterator();
        while (it.hasNext()) {
            WaveEffect wave = it.next();
            Matrix4 matrix = transform;
            // Reloading from camera.combined for every stream keeps one stream's rotation from
            // carrying over to the next; a zero amplitude leaves the plain camera projection.
            matrix.set(camera.combined);
            float amplitude = wave.amplitude;
            if (amplitude != 0.0f) {
                // Rotate about the z axis; the angle is in degrees
                // For example, 90 degrees becomes about 1.5708 radians.
                matrix.rotateRad(0.0f, 0.0f, 1.0f, amplitude * MathUtils.degreesToRadians);
            }
            // Each stream's quads are drawn under its own rotated matrix.
            batch.setProjectionMatrix(transform);
            for (ColoredQuad quad : wave.quads) {
                batch.draw(quad);
            }
        }
        // The shader is cleared on both sides of end so the batch does not keep this effect's
        // shader for later use.
        batch.setShader(null);
        batch.end();
        batch.setShader(null);
    }

    /**
     * Samples one new stream, plus a second when useOpposedRings is set, which shares the first
     * one's widths, length, colour, angle and x position.
     */
    public final void spawn(float rippleSize, float amplitude, float rippleY, Color color,
                            TextureRegion textureRegion, boolean useOpposedRings) {
        Intrinsics.checkNotNullParameter(color, "color");
        // Both widths are range samples scaled by rippleSize; for example, a sample of 0.5 with
        // rippleSize 40 gives 20.
        float startWidth = RangesKt.randomIn(this.startWidth) * rippleSize;
        float endWidth = RangesKt.randomIn(this.endWidth) * rippleSize;
        Random random = Random.Default;
        // Random phase in [0, 2π).
        float phaseOffset = random.nextFloat() * MathUtils.PI2;
        float randomX = random.nextFloat();
        // rippleX interpolates linearly from amplitude to rippleY by randomX: with amplitude 2,
        // rippleY 10 and randomX 0.25 it is 4. It is negated when invert is true.
        float rippleX = (rippleY - amplitude) * randomX + amplitude;
        boolean invert = random.nextBoolean();
        if (invert) rippleX *= -1.0f;
        // centerSkewOffset is 0 when randomX is 0.5 and rises to 0.5 at either end, so the
        // stream's x position sets how far it interpolates into minRadius.
        float centerSkewOffset = Math.abs(randomX - 0.5f);
        float streamSpread = RangesKt.lerp(minRadius, centerSkewOffset);
        // The angle falls in [360 - spread, 360 + spread), plus 180 when inverted; with spread 10
        // and a draw of 0.5 it is 360, or 540 when inverted.
        float angle = (360.0f - streamSpread) + (random.nextFloat() * (2 * streamSpread)) + (invert ? 180.0f : 0.0f);
        float length = RangesKt.randomIn(streamLength);
        WaveEffect waveStream = (WaveEffect) pool.obtain();
        // The first stream takes its seventh argument from lengthStart and starts with a delay of
        // 0.
        waveStream.draw(textureRegion, rippleSize, length, startWidth, endWidth, phaseOffset, RangesKt.randomIn(lengthStart), 0.0f, color, angle, RangesKt.randomIn(alpha), rippleX);
        activeStreams.add(waveStream);
        if (useOpposedRings) {
            WaveEffect waveStream2 = (WaveEffect) pool.obtain();
            // The second stream's phase is the first one's plus a sampled offset. It takes its
            // thickness, delay and alpha from the second-stream ranges.
            waveStream2.draw(textureRegion, rippleSize, length, startWidth, endWidth, RangesKt.randomIn(secondStreamPhaseOffset) + phaseOffset, RangesKt.randomIn(secondStreamThickness), RangesKt.randomIn(secondStreamDelay), color, angle, RangesKt.randomIn(secondAlpha), rippleX);
            activeStreams.add(waveStream2);
        }
    }

    /**
     * Refreshes quad alphas from each stream's current tween value and returns streams whose value
     * has reached 2.0 to the pool.
     */
    public final void update() {
        Array streams = activeStreams;
        Pool streamPool = pool;
        int size = streams.size;
        int keptCount = 0;
        for (int index = 0; index < size; index++) {
            Object element = streams.items[index];
            WaveEffect wave = (WaveEffect) element;
            // Each step fades in over the first 30% of its travel and out over the last 30%
            for (WaveEffect.WaveStep step : wave.waveSteps) {
                // xDist is how far the stream's tween value has moved past this step. Steps not
                // yet reached, or passed by a full unit or more, get fadeScale 0.
                float xDist = wave.tweenValues.value - step.progress;
                float fadeScale = 0.0f;
                if (!(xDist <= 0.0f) && !(xDist >= 1.0f)) {
                    if (xDist < 0.3f) {
                        // For example, xDist 0.15 gives 0.5, xDist 0.5 gives 1, and xDist 0.85
                        // gives (1 - 0.85) / 0.3 = 0.5.
                        fadeScale = xDist / 0.3f;
                    } else if (xDist > 0.7f) {
                        fadeScale = (1.0f - xDist) / 0.3f;
                    } else {
                        fadeScale = 1.0f;
                    }
                }
                // yTop holds the step's final alpha: its own alpha times the fade times the
                // stream-wide fadeAlpha.
                step.yTop = step.alpha * fadeScale * wave.fadeAlpha;
            }
            // Quad i reads steps i and i+1, so waveSteps must hold at least one more entry than
            // quads or this loop throws.
            int j = wave.quads.length;
            for (int i1 = 0; i1 < j; i1++) {
                WaveEffect.WaveStep thisStep = wave.waveSteps[i1];
                WaveEffect.WaveStep nextStep = wave.waveSteps[i1 + 1];
                // Two corners take this step's alpha and the other two take the next step's, so
                // alpha grades smoothly along each quad.
                wave.quads[i1].color = ColoredQuad.packColorAlpha(wave.quads[i1].color, thisStep.yTop);
                wave.quads[i1].colorG = ColoredQuad.packColorAlpha(wave.quads[i1].colorG, thisStep.yTop);
                wave.quads[i1].colorR = ColoredQuad.packColorAlpha(wave.quads[i1].colorR, nextStep.yTop);
                wave.quads[i1].colorB = ColoredQuad.packColorAlpha(wave.quads[i1].colorB, nextStep.yTop);
            }
            // Keep live streams packed at the front; finished ones go back to the pool
            boolean shouldRemove = wave.tweenValues.value >= 2.0f;
            if (!shouldRemove) {
                // Survivors shift down in their original order: with [A, B, C] and B finished, C
                // moves to slot 1 and keptCount ends at 2.
                if (keptCount != index) {
                    streams.items[keptCount] = element;
                }
                keptCount++;
            } else if (streamPool != null) {
                streamPool.free(element);
            }
        }

        if (keptCount < streams.size) {
            // Truncating drops the stale tail slots left behind by compaction.
            streams.truncate(keptCount);
        }
    }
}
