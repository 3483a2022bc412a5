package app.transform;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

public final class Transform extends TintedBase<Transform> {
   public final Vector3 position = new Vector3();
   public final Vector3 pivot = new Vector3();
   public float rotation;
   public float scaleX;
   public float scaleY;

   /**
    * Null never matches and the same instance always does. Rotation and scales go through
    * MathUtils.isEqual, while color, position and pivot use their own equals.
    */
   public final boolean sameAs(Transform other) {
      boolean result;
      if(other != null && (other == this || this.color.equals(other.color) && this.position.equals(other.position) && this.pivot.equals(other.pivot) && MathUtils.isEqual(this.rotation, other.rotation) && MathUtils.isEqual(this.scaleX, other.scaleX) && MathUtils.isEqual(this.scaleY, other.scaleY))) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if(other instanceof Transform && this.sameAs((Transform)other)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
