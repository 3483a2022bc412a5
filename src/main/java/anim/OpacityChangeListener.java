/*
 * A one-method callback that is handed a single value of any type.
 */
package anim;

/** Called when a tween or timeline completes, with the finished tween. */
public interface OpacityChangeListener {
   void onOpacityChanged(Object value);
}
