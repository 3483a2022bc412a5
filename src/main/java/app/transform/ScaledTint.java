/*
 * Value type of color, position and z. equals accepts only a ScaledTint and compares color and
 * position by their equals and z by exact float ==, so 0.0 matches -0.0 but NaN never matches
 * another instance.
 */
package app.transform;

import com.badlogic.gdx.math.Vector3;

public final class ScaledTint extends TintedBase<ScaledTint> {
   public final Vector3 position = new Vector3();
   public float z;

   public final boolean sameAs(ScaledTint other) {
      boolean result;
      if(other != null && (other == this || this.color.equals(other.color) && this.position.equals(other.position) && this.z == other.z)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof ScaledTint && this.sameAs((ScaledTint)other);
   }
}
