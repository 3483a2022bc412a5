/*
 * A static holder of easing constants; the private constructor keeps it from being instantiated.
 */
package geometry;

import com.badlogic.gdx.math.Interpolation;

/**
 * Named easing curves. accent is the one Aurora's touch highlight rises along: a quick rise that
 * slows into its target (the curve's exact shape is not known).
 */
public final class Curve {
   public static final Interpolation accent = Interpolation.pow2Out;

   private Curve() {
   }
}
