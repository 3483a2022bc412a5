/*
 * Holds the inclusive float bounds that Spark draws its random values from, as Kotlin closed
 * ranges, plus one reusable scratch vector.
 */
package app.render;

import com.badlogic.gdx.math.Vector2;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;

public final class ParticleRanges {
    /**
     * PHASE_RANGE spans one full turn in radians, from 0 to about 6.283.
     */
    public static final ClosedFloatingPointRange<Float>
            ANGLE_RANGE = RangesKt.rangeTo(-180.0f, 180.0f),
            START_ANGLE_RANGE = RangesKt.rangeTo(0.0f, 360.0f),
            LIFE_RATIO_RANGE = RangesKt.rangeTo(270.0f, 360.0f),
            LIFETIME_RANGE = RangesKt.rangeTo(350.0f, 500.0f),
            SPEED_RANGE = RangesKt.rangeTo(2.0f, 18.0f),
            SCALE_RANGE = RangesKt.rangeTo(0.1f, 0.2f),
            PERIOD_RANGE = RangesKt.rangeTo(0.5f, 1.0f),
            PHASE_RANGE = RangesKt.rangeTo(0.0f, (float) Math.PI * 2),
            DRIFT_RANGE = RangesKt.rangeTo(-1.0f, 3.0f)
    ;

    /**
     * One instance serves all callers, so its contents last only until the next write.
     */
    public static final Vector2 SCRATCH = new Vector2();
}
