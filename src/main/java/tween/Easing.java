/*
 * standard and smooth return the same SMOOTH constant, so changing SMOOTH changes both. Wrapped
 * forwards apply to its curve field, which stays linear until reassigned.
 */
package tween;

import com.badlogic.gdx.math.Interpolation;

/** The eases the tweens use. */
public final class Easing {
   public static final Interpolation SMOOTH = Interpolation.smooth;

   /** The ease a tween takes unless it names another. */
   public static Interpolation standard() {
      return SMOOTH;
   }

   /** Aurora's ease for its zone levels and highlights. */
   public static Interpolation smooth() {
      return SMOOTH;
   }

   /** An ease that follows a curve, taken from a pool. */
   public static final class Wrapped extends Interpolation {
      public Interpolation curve = Interpolation.linear;

      @Override
      public float apply(float a) {
         return curve.apply(a);
      }
   }
}
