/*
 * A sprite whose motion values are each drawn once at construction from the ParticleRanges bounds,
 * with random signs for spin and orbit direction. The constructor places mesh at a random point on
 * a sphere, turns blending off, sets the scale to 0.3 and rotates by the start angle.
 * prepareContext turns on depth writes and sets the depth state's flag. update does nothing, so
 * these values stay fixed.
 */
package app.render;

import app.effects.BlendingSprite;

import app.theme.palette.SceneUtilsKt;

import graphics.Randoms;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import render.RenderContext;

public final class Spark extends BlendingSprite {
    public float rotation3;
    public final float speed = Randoms.inRange(ParticleRanges.SPEED_RANGE);
    public float spin = Randoms.inRange(ParticleRanges.ANGLE_RANGE) * MathUtils.randomSign();
    /**
     * Dividing by speed gives faster sparks smaller ratios: 300 at speed 2 gives 150, and at speed
     * 18 about 16.7. speed is declared above, so it is set before this runs, and its minimum of 2
     * keeps the divisor above zero.
     */
    public final float lifeRatio = Randoms.inRange(ParticleRanges.LIFE_RATIO_RANGE) / speed;
    public final int orbitSign = MathUtils.randomSign();
    public float startAngle = Randoms.inRange(ParticleRanges.START_ANGLE_RANGE);
    public final float lifeTime = Randoms.inRange(ParticleRanges.LIFETIME_RANGE);
    public final float scaleStep = Randoms.inRange(ParticleRanges.SCALE_RANGE);
    public final float period = Randoms.inRange(ParticleRanges.PERIOD_RANGE);
    public float phase = Randoms.inRange(ParticleRanges.PHASE_RANGE);
    public final float drift = Randoms.inRange(ParticleRanges.DRIFT_RANGE);
    /**
     * Radians per unit of time for one cycle: a period of 0.5 gives about 12.57, and a period of 1
     * gives 6.283.
     */
    public final float angularSpeed = 6.2831855F / period;
    public final Vector3 mesh;
    /** Time into the bob, wrapped at period. */
    public float bobTime;

    /**
     * mesh has to exist before resetRandom writes into it, and resetData rotates using it, so
     * these three steps run in this order.
     */
    public Spark() { mesh = new Vector3();
        resetRandom();
        resetData();
    }

    private void resetRandom() {
        SceneUtilsKt.randomizeOnSphere(mesh);
    }

    private void resetData() {
        blendingEnabled = false;
        srcFunc = GL20.GL_ONE;
        dstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
        setScale(0.3f, 0.3f);
        rotate(mesh, startAngle);
    }

    @Override
    public final void prepareContext(final RenderContext renderContext) {
        renderContext.setDepthMask(true);

        final RenderContext.DepthState cull = renderContext.renderState;
        if (!cull.flag) { cull.flag = true;
        }
    }

    public final void update() {}
}
