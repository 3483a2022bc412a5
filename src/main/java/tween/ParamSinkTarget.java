/*
 * Start values are read on the first update, not when the tween is set up, so any movement of
 * target before that point becomes the starting position. reinitialize puts time back to -1, so
 * the next run reads the start values again.
 */
package tween;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

/**
 * Moves both components of a Vector2 from where they stand when the tween begins to targetValues,
 * taken from a pool.
 */
public final class ParamSinkTarget extends BaseTween {
   public static final Pool<ParamSinkTarget> pool = new Pool<ParamSinkTarget>() {
      @Override
      protected ParamSinkTarget newObject() {
         return new ParamSinkTarget();
      }
   };

   public Vector2 target;
   public final float[] targetValues = new float[2];
   /** Whether the tween has been set up once, so it is reused through reinitialize. */
   public boolean initialized;
   private final float[] startValues = new float[2];
   private float duration;
   /**
    * -1 marks a tween that has not started yet.
    */
   private float time = -1;
   private Interpolation ease = Interpolation.linear;

   /** Readies a used tween to run again on the same target. */
   public void reinitialize() {
      finished = false;
      killed = false;
      time = -1;
   }

   public ParamSinkTarget setDuration(float duration) {
      this.duration = duration;
      return this;
   }

   public ParamSinkTarget setEase(Interpolation ease) {
      this.ease = ease;
      return this;
   }

   @Override
   boolean containsTarget(Object target) {
      return this.target == target;
   }

   @Override
   float update(float delta) {
      if (time < 0) {
         startValues[0] = target.x;
         startValues[1] = target.y;
         // Set on the first run and never cleared here, not even by reinitialize.
         initialized = true;
         time = 0;
      }
      time += delta;
      // Example: duration 0.5 and time 0.2 give progress 0.4. A duration of 0 goes straight to 1
      // without dividing, because time is then at least 0.
      float progress = time >= duration ? 1 : time / duration;
      float eased = ease.apply(progress);
      target.x = startValues[0] + (targetValues[0] - startValues[0]) * eased;
      target.y = startValues[1] + (targetValues[1] - startValues[1]) * eased;
      // Not done yet: the whole delta was used, so no time is left for a following tween.
      if (progress < 1) {
         return 0;
      }
      finish();
      // Returns the leftover time: duration 0.5 and time 0.6 return 0.1, which a Timeline hands to
      // its next tween.
      return time - duration;
   }
}
