/*
 * update spends the delay first, then feeds the children in turn, passing a finished child's
 * leftover time to the next child in the same frame. current keeps its position across frames, so
 * a child that has finished is never updated again.
 */
package tween;

import com.badlogic.gdx.utils.Array;

/** Runs its tweens one after another, after an optional delay. */
public final class Timeline extends BaseTween {
   /** Whether this timeline ran before and needs reinitialize; createSequence makes fresh ones. */
   public boolean initialized;
   /** The mode: 1 runs the tweens in sequence, the only mode this timeline has. */
   public int state;
   private final Array<BaseTween> children = new Array<>();
   private float delay;
   private int current;

   public static Timeline createSequence() {
      return new Timeline();
   }

   /** Readies a timeline that ran before, as a fresh sequence. */
   public void reinitialize() {
      children.clear();
      delay = 0;
      current = 0;
      finished = false;
      killed = false;
      state = 1;
   }

   public Timeline delay(float delay) {
      // Adds to any delay already set, so delay(0.2).delay(0.3) waits 0.5.
      this.delay += delay;
      return this;
   }

   public Timeline push(BaseTween tween) {
      children.add(tween);
      return this;
   }

   @Override
   boolean containsTarget(Object target) {
      for (BaseTween child : children) {
         if (child.containsTarget(target)) {
            return true;
         }
      }
      return false;
   }

   @Override
   float update(float delta) {
      if (delay > 0) {
         delay -= delta;
         if (delay > 0) {
            return 0;
         }
         // Example: delay 0.5 with frames of 0.3. The first frame leaves 0.2 of delay; the second
         // takes the delay to -0.1, and the remaining 0.1 goes to the first child.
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
      // Time left after the last child, returned for the caller to pass on.
      return delta;
   }
}
