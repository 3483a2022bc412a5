/*
 * Base for particle parts read from JSON and released with the effect; the default read ignores
 * its input, and dispose is a final no-op, so subclasses can change reading but not disposal.
 */
package particles;

import com.badlogic.gdx.math.Matrix4;
import geometry.Bounds;
import geometry.EqScaleKey;
import geometry.Vector3;
import utils.JsonCodec;
import utils.JsonNode;
import utils.Releasable;

public abstract class ParticleComponent implements Releasable, JsonCodec.Serializable {
     static {
          new Vector3();
          new Vector3();
          new Vector3();
          new Vector3();
          new Vector3();
          new Vector3();
          new EqScaleKey();
          new EqScaleKey();
          new Bounds();
          new Matrix4();
     }

     @Override
     public void read(JsonCodec json, JsonNode jsonData) {
     }

     @Override
     public final void dispose() {
     }
}
