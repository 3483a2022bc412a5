package tween;

import com.badlogic.gdx.math.Interpolation;

/** The eases the tweens use. */
public final class Easing {
   public static final Interpolation SMOOTH = Interpolation.smooth;
}
