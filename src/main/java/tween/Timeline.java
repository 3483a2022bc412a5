package tween;

import com.badlogic.gdx.utils.Array;

/** Runs its tweens one after another, after an optional delay. */
public final class Timeline extends BaseTween {
   private final Array<BaseTween> children = new Array<>();
   private float delay;
   private int current;

   public static Timeline createSequence() {
      return new Timeline();
   }

   public Timeline delay(float delay) {
      this.delay += delay;
      return this;
   }

   public Timeline push(BaseTween tween) {
      children.add(tween);
      return this;
   }

   @Override
   float update(float delta) {
      if (delay > 0) {
         delay -= delta;
         if (delay > 0) {
            return 0;
         }
         delta = -delay;
      }
      for (; current < children.size; current++) {
         BaseTween child = children.get(current);
         delta = child.update(delta);
         if (!child.finished) {
            return 0;
         }
      }
      finish();
      return delta;
   }
}
