/*
 * Draws from libGDX's shared MathUtils generator, so these values take turns in one sequence with
 * every other MathUtils call.
 */
package graphics;

import com.badlogic.gdx.math.MathUtils;

import kotlin.ranges.ClosedFloatingPointRange;

/** Random values within float ranges. */
public final class Randoms {
   private Randoms() {
   }

   /** A random value from the range's start to its end. */
   public static float inRange(ClosedFloatingPointRange<Float> range) {
      return MathUtils.random(range.getStart(), range.getEndInclusive());
   }
}
