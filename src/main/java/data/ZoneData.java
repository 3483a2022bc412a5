/*
 * A mutable holder that a tween reads when it starts and writes on each frame.
 */
package data;

/** A float that tweens animate. */
public class ZoneData {
   public float value;
}
