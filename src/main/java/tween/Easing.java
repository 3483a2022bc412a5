package tween;

import com.badlogic.gdx.math.Interpolation;

/** The eases the tweens use. */
public final class Easing {
   public static final Interpolation SMOOTH = Interpolation.smooth;

   /** The ease a tween takes unless it names another. */
   public static Interpolation standard() {
      return SMOOTH;
   }
}
