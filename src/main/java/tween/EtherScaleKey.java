/*
 * getScaleKey returns the manager that TweenClock advances by the frame delta.
 */
package tween;

/** Whatever owns a TweenManager that a TweenClock advances. */
public interface EtherScaleKey {
   TweenManager getScaleKey();
}
