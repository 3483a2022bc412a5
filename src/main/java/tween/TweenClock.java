/*
 * Forwards the frame delta to the manager that the host returns from getScaleKey.
 */
package tween;

/** Advances a host's tweens once per frame. */
public final class TweenClock {
   public final TweenManager manager = new TweenManager();

   public void update(EtherScaleKey host, float delta) {
      host.getScaleKey().update(delta);
   }
}
