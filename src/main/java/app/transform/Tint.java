/*
 * Value type of color and position; equals holds only for itself or another Tint whose color and
 * position are equal by their own equals.
 */
package app.transform;

import com.badlogic.gdx.math.Vector3;

public final class Tint extends TintedBase<Tint> {
   public final Vector3 position = new Vector3();

   @Override
   public final boolean equals(Object other) {
      boolean isTint = other instanceof Tint;
      boolean result = false;
      if(isTint) {
         Tint tint = (Tint)other;
         if(tint != null && (tint == this || this.color.equals(tint.color) && this.position.equals(tint.position))) {
            result = true;
         }
      }

      return result;
   }
}
