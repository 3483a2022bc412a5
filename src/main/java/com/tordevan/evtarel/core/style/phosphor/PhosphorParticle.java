package com.tordevan.evtarel.core.style.phosphor;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.utils.Pool;

/**
 * A smoke particle of the phosphor renderer.
 */
public final class PhosphorParticle implements Pool.Poolable {
    /** Age in seconds since the particle was spawned. */
    public float age;
    /** Lifetime in seconds; the particle is completely faded out once its age reaches it. */
    public float lifetime = 1f;
    /**
     * Base of the sideways position. update() rebuilds posY from it every call.
     */
    public float originX;

    public float posX;
    public float posY;

    public float size;
    /** Current rotation in degrees. */
    public float angle;
    /** Phase offset of the sideways wobble. */
    public float phase;
    /** Rotation speed in degrees per second. */
    public float angleSpeed;
    /** Current alpha. */
    public float alpha;
    public float scaleX = 1;
    public float scaleY = 1;
    public boolean reversed;
    public float travel = 100;
    /** Speed per second at which the particle rises. */
    public float riseSpeed;

    public PhosphorParticle() {
        // Construction and recycling share one initialisation. reset() leaves originX, posX and
        // lifetime for the spawner to set.
        reset();
    }

    /** Advances age, position, rotation and alpha by the delta time; returns true once the particle has expired. */
    public final boolean update(float delta) {
        age += delta;

        posX += riseSpeed * delta;
        angle += angleSpeed * delta;

        // posY is recomputed rather than accumulated, so the wobble never drifts. Reversed
        // particles sit 100 higher.
        posY = originX + 10 * MathUtils.sinDeg(age * 30 + phase);
        if (reversed) posY += 100;

        // Alpha ramps in over the first 10% of life and fades over the last 25%. For example,
        // progress 0.05 feeds 0.5 into the ramp. The plateau is scaled to 0.6 below.
        float lifeProgress = age / lifetime;
        alpha = lifeProgress >= 1 ? 0 :
                (lifeProgress < 0.1f ? Interpolation.smooth2.apply(lifeProgress / 0.10f) : lifeProgress > 0.75f ? Interpolation.smooth2.apply((1 - lifeProgress) / 0.25f) : 1.0f);
        alpha *= 0.6f;
        return lifeProgress >= 1;
    }

    @Override
    public final void reset() {
        age = 0;
        angle = MathUtils.random() * 360;

        float spinScale = MathUtils.randomSign();
        angleSpeed = (5.625f + MathUtils.random() * 2.7749996f) * spinScale;
        riseSpeed = 40 + 28 * MathUtils.random();
        phase = MathUtils.random() * 360;
        alpha = 0f;

        float sizeScale = MathUtils.randomSign();
        size = MathUtils.random() * sizeScale * .45f * 100;

        reversed = MathUtils.random.nextBoolean();
        // The sign of travel follows reversed. drawSmoke uses travel both as the texture width and
        // for half the sprite width.
        travel = reversed ? -100f : 100f;

        scaleX = 0.7f + 0.3f * MathUtils.random();
        scaleY = 0.7f + 0.3f * MathUtils.random();
    }
}
