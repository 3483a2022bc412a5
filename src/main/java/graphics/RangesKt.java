/*
 * Helpers for ClosedRange<Float>: interpolating between its ends, picking random values in it, and
 * building ranges from a centre or a scale factor.
 */
package graphics;

import com.badlogic.gdx.math.MathUtils;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.ClosedRange;

/**
 * Float range helpers, the Java face of a Kotlin file facade: only the members its callers call.
 */
public final class RangesKt {
   private RangesKt() {
   }

   /** The value at t between the range's ends: the start at 0, the end at 1. */
   public static float lerp(ClosedRange<Float> range, float t) {
      float start = range.getStart();
      // t is not clamped. For the range 2..6, t 0.5 gives 4 and t 1.5 gives 8.
      return start + (range.getEndInclusive() - start) * t;
   }

   /** A random value between the range's ends. */
   public static float randomIn(ClosedRange<Float> range) {
      return MathUtils.random(range.getStart(), range.getEndInclusive());
   }

   /**
    * A random value between the range's ends. Phosphor's one call passes true; what the flag
    * selects is not known, and the value is uniform over the range either way.
    */
   public static float random(ClosedRange<Float> range, boolean flag) {
      return randomIn(range);
   }

   /** The range from center - spread to center + spread. */
   public static ClosedFloatingPointRange<Float> around(float center, float spread) {
      // around(10, 2) gives 8..12. A negative spread puts the start above the end, and Kotlin
      // counts such a range as empty.
      return kotlin.ranges.RangesKt.rangeTo(center - spread, center + spread);
   }

   /** The range with both ends multiplied by factor. */
   public static ClosedFloatingPointRange<Float> times(ClosedRange<Float> range, float factor) {
      // times(1..3, 2) gives 2..6.
      return kotlin.ranges.RangesKt.rangeTo(range.getStart() * factor, range.getEndInclusive() * factor);
   }
}
