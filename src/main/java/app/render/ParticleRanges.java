package app.render;

import math.BlurParams;

import ranges.FloatRange;

public final class ParticleRanges {
    public static final FloatRange
            ANGLE_RANGE = new FloatRange(-180.0f, 180.0f),
            START_ANGLE_RANGE = new FloatRange(0.0f, 360.0f),
            LIFE_RATIO_RANGE = new FloatRange(270.0f, 360.0f),
            LIFETIME_RANGE = new FloatRange(350.0f, 500.0f),
            SPEED_RANGE = new FloatRange(2.0f, 18.0f),
            SCALE_RANGE = new FloatRange(0.1f, 0.2f),
            PERIOD_RANGE = new FloatRange(0.5f, 1.0f),
            PHASE_RANGE = new FloatRange(0.0f, (float) Math.PI * 2),
            DRIFT_RANGE = new FloatRange(-1.0f, 3.0f)
    ;

    /**
     * One static instance shared by every user; its contents last only until the next write.
     */
    public static final BlurParams SCRATCH = new BlurParams();
}
