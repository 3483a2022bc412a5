package graphics;

import com.badlogic.gdx.math.MathUtils;

import kotlin.ranges.ClosedRange;

/** Float range helpers (the Java face of a Kotlin file facade). */
public final class RangesKt {
   private RangesKt() {
   }

   /** A random value between the range's ends. */
   public static float randomIn(ClosedRange<Float> range) {
      return MathUtils.random(range.getStart(), range.getEndInclusive());
   }

   /** The value at t between the range's ends: 0 gives the start, 1 the end. */
   public static float lerp(ClosedRange<Float> range, float t) {
      float start = range.getStart();
      return (range.getEndInclusive() - start) * t + start;
   }
}
