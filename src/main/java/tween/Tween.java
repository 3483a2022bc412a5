/*
 * A tween is created with to and configured by chaining. Duration starts at 0 and the ease at
 * linear, so an unconfigured tween jumps to its target on its first update. from is taken at that
 * first update, while time is still -1.
 */
package tween;

import com.badlogic.gdx.math.Interpolation;

import data.ZoneData;

/** Moves a ZoneData value from where it stands when the tween begins to a target. */
public final class Tween extends BaseTween {
   public final ZoneData target;
   private final float to;
   private float from;
   private float duration;
   private float time = -1;
   private Interpolation ease = Interpolation.linear;

   private Tween(ZoneData target, float to) {
      this.target = target;
      this.to = to;
   }

   public static Tween to(ZoneData target, float value) {
      return new Tween(target, value);
   }

   public Tween duration(float duration) {
      this.duration = duration;
      return this;
   }

   public Tween ease(Interpolation ease) {
      this.ease = ease;
      return this;
   }

   /** Sets the duration and the ease at once. */
   public Tween target(float duration, Interpolation ease) {
      return duration(duration).ease(ease);
   }

   @Override
   boolean containsTarget(Object target) {
      return this.target == target;
   }

   @Override
   float update(float delta) {
      if (time < 0) {
         from = target.value;
         time = 0;
      }
      time += delta;
      float progress = time >= duration ? 1 : time / duration;
      // Example: from 0 to 1 over a duration of 2 with a linear ease; after 0.5 has elapsed, value
      // is 0.25.
      target.value = from + (to - from) * ease.apply(progress);
      if (progress < 1) {
         return 0;
      }
      finish();
      // Time past the end, returned so that a Timeline can pass it to its next child.
      return time - duration;
   }
}
