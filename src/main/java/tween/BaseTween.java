/*
 * Subclasses supply update and containsTarget. start hands the tween to a manager, which calls
 * update on each frame until finished or killed is set. finish marks the tween complete and calls
 * the callback if one is set.
 */
package tween;

import anim.OpacityChangeListener;

/** A tween or a timeline, run by a TweenManager until it finishes or is killed. */
public abstract class BaseTween {
   public boolean finished;
   public boolean killed;
   private OpacityChangeListener callback;

   public BaseTween setCallback(OpacityChangeListener callback) {
      this.callback = callback;
      return this;
   }

   public void start(TweenManager manager) {
      manager.tweens.add(this);
   }

   /**
    * Kills this tween if it moves target (a timeline: if one of its tweens does). The accessor
    * class and the tween type name which kind of tween; every tween here moves a ZoneData value.
    */
   public void killTarget(Class<?> accessor, Object target, Object tweenType) {
      if (containsTarget(target)) {
         // Only sets a flag. The manager drops the tween on its next update, and the callback
         // never runs for a killed tween.
         killed = true;
      }
   }

   abstract boolean containsTarget(Object target);

   /** Advances by delta; once finished, returns the part of delta left over. */
   abstract float update(float delta);

   final void finish() {
      finished = true;
      if (callback != null) {
         callback.onOpacityChanged(this);
      }
   }
}
