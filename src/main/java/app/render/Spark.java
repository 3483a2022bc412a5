package app.render;

import app.effects.BlendingSprite;

import fx.VectorRandom;

import graphics.Randoms;

import math.MathUtil;
import math.Vector3;

import rendering.RenderContext;

public final class Spark extends BlendingSprite {
    public float rotation3;
    public final float speed = Randoms.inRange(ParticleRanges.SPEED_RANGE);
    public float spin = Randoms.inRange(ParticleRanges.ANGLE_RANGE) * MathUtil.randomInt();
    /**
     * Divides by speed, which SPEED_RANGE keeps between 2 and 18, so never by zero; e.g. 360 / 18
     * = 20.
     */
    public final float lifeRatio = Randoms.inRange(ParticleRanges.LIFE_RATIO_RANGE) / speed;
    public final int index = MathUtil.randomInt();
    public float startAngle = Randoms.inRange(ParticleRanges.START_ANGLE_RANGE);
    public final float lifeTime = Randoms.inRange(ParticleRanges.LIFETIME_RANGE);
    public final float scaleStep = Randoms.inRange(ParticleRanges.SCALE_RANGE);
    public final float period = Randoms.inRange(ParticleRanges.PERIOD_RANGE);
    public float phase = Randoms.inRange(ParticleRanges.PHASE_RANGE);
    public final float drift = Randoms.inRange(ParticleRanges.DRIFT_RANGE);
    /**
     * One full turn (2π) per period; a period of 0.5 to 1 gives about 12.57 down to 6.28.
     */
    public final float angularSpeed = 6.2831855F / period;
    public final Vector3 mesh;

    /**
     * Field initialisers run first, so startAngle exists here; mesh must be created before
     * resetRandom fills it and resetData rotates by it.
     */
    public Spark() { mesh = new Vector3();
        resetRandom();
        resetData();
    }

    private void resetRandom() {
        VectorRandom.randomizeOnSphere(mesh);
    }

    private void resetData() {
        blendingEnabled = false;
        srcFunc = androidx.activity.result.d_2.b(3);
        dstFunc = androidx.activity.result.d_2.a(3);
        setScale(0.3f, 0.3f);
        rotate(mesh, startAngle);
    }

    @Override
    public final void render(final RenderContext renderContext) {
        renderContext.setDepthMask(true);

        final RenderContext.State cull = renderContext.state;
        if (!cull.flag) { cull.flag = true;
        }
    }

    @Override
    public final void update() {}
}
