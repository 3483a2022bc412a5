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

   /** Advances by delta; once finished, returns the part of delta left over. */
   abstract float update(float delta);

   final void finish() {
      finished = true;
      if (callback != null) {
         callback.onOpacityChanged(this);
      }
   }
}
