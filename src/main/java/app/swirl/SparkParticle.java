package app.swirl;

import e2.l_2;

import j2.a_2;

import p1.p_2;

import particles.Particle;

import render.AttributeOffsets;
import render.RenderContext;

/**
 * A spark emitted from a swirl. It carries a position, a direction with a speed, an age and a
 * lifetime, and writes one vertex with its normalized age and phase.
 */
public final class SparkParticle extends Particle {
    public final l_2 direction;
    public float positionX;
    public float positionY;
    public float positionZ;
    public float size;
    /** Elapsed seconds since this particle spawned. */
    public float age;
    /** Total lifetime in seconds. */
    public float lifetime;
    /** Random offset in {@code [0, 2*PI)} so sparks don't all shimmer in unison. */
    public float phase;

    public SparkParticle() {
        direction = new l_2();
        lifetime = 1f;
    }

    @Override
    public final void addVertexAttributes(a_2<p_2> out) {
        // Position uses three floats, while a_age and a_phase use one float each. fillVertices
        // locates the latter two through customOffset1 and customOffset2.
        out.a(new p_2(1, 3, 0, "a_position"));
        out.a(new p_2(32, 1, 0, "a_age"));
        out.a(new p_2(32, 1, 0, "a_phase"));
    }

    @Override
    public final int getVerticesPerSprite() {
        // fillVertices writes exactly one vertex per spark, and fillIndices adds no indices.
        return 1;
    }

    @Override
    public final int getTextureCount() {
        return 0;
    }

    @Override
    public final boolean bindTextures(RenderContext renderContext, int previousTextureCount, int cleanCount) {
        return previousTextureCount < 1;
    }

    @Override
    public final int fillVertices(float[] out, int offset, AttributeOffsets attributes, int idx) {
        out[offset] = positionX;
        out[offset + 1] = positionY;
        out[offset + 2] = positionZ;

        // Normalized age runs from 0 at spawn to 1 at expiry; lifetime must be non-zero. For
        // example, age 0.3 with lifetime 1.2 gives 0.25.
        out[attributes.customOffset1 + offset] = age / lifetime; // a_age

        out[offset + attributes.customOffset2] = phase; // a_phase

        return 1;
    }

    @Override
    public final int fillIndices(short[] out, int offset, short lastIndex) {
        return 0;
    }

    @Override
    public final void prepare(RenderContext renderContext) {
        renderContext.setDepthMasking(false);
        if (renderContext.state.enabled) {
            renderContext.state.enabled = false;
        }
    }

    @Override
    public final void resetFields() {
        // lifetime, size, phase and direction are left alone here because spawnSpark overwrites
        // them on every spawn.
        positionX = 0f;
        positionY = 0f;
        positionZ = 0f;
        age = 0f;
    }

    @Override
    public final void reset() {
        age = 0f;
    }

}
