/*
 * An OrthographicCamera with no extra fields; its constructor keeps nothing beyond what the base
 * camera sets up.
 */
package app.effects;

import com.badlogic.gdx.math.Matrix4;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class Camera2D extends OrthographicCamera {
   public Camera2D() {
      // These allocations are not stored anywhere.
      new Matrix4();
      new Matrix4();
      new Vector3();
      new Vector3();
   }
}
