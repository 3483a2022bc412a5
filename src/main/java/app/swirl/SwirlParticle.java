package app.swirl;

import e2.l_2;

import render.RenderContext;

import app.effects.BlendingSprite;

/**
 * One swirl in the trail. It fades in, holds and fades out over its lifetime, spins about
 * {@link #orientation}, and emits sparks along its loop while fading in.
 */
public final class SwirlParticle extends BlendingSprite {

    /** Elapsed seconds since this swirl spawned. */
    public float age;
    /** Position along the loop, as a fraction, up to which sparks have been emitted. */
    public float emittedFraction;

    // Seconds to fade the particle in.
    public float fadeInDuration = 0.4f;
    /**
     * Seconds held at full fade between fade-in and fade-out. At spawn, fadeOutStart is set to
     * fadeInDuration plus this value.
     */
    public float holdDuration = 0.05f;
    /**
     * At spawn, fadeOutDuration is set to fadeInDuration plus this value.
     */
    public float fadeOutSpan = 0.4f;
    /** Current rotation in degrees about {@link #orientation}. */
    public float rotationAngle = 45f;
    /** Degrees per second added to {@link #rotationAngle}. */
    public float spinSpeed = 20f;
    public final l_2 orientation = new l_2();

    /**
     * Total lifetime in seconds.
     */
    public float lifetime = 3f;
    /**
     * Spawn recomputes these. For example, fade-in 0.4, hold 0.05 and span 0.4 give fadeOutStart
     * 0.45, fadeOutDuration 0.8 and lifetime 1.25.
     */
    public float fadeOutStart = 2f;
    public float fadeOutDuration = 1.4f;
    public float alpha = 1f;
    /** Divisor for the spark spacing along the loop. */
    public float spawnRate = 1f;

    public SwirlParticle() {
        blendingEnabled = false;

        srcFunc = androidx.activity.result.d_2.b(3);
        dstFunc = androidx.activity.result.d_2.a(3);
    }

    @Override
    public final void prepare(RenderContext renderContext) {
        renderContext.setDepthMasking(true);
        renderContext.setDepthMasking(false);
        if (renderContext.state.enabled) {
            renderContext.state.enabled = false;
        }
    }

    /**
     * Nothing is cleared here; the emitter sets age, emittedFraction and all timings on every
     * spawn.
     */
    @Override
    public final void reset() {
    }

}
