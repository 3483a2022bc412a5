/*
 * Describes one particle effect as read from JSON: its emitter, a list of influencers and a
 * renderer.
 */
package particles;

import com.badlogic.gdx.math.Matrix4;
import geometry.Vector3;
import influence.ParticleInfluencer;
import app.particle.ParticleCountInitializer;
import rendering.EffectRenderer;
import utils.JsonCodec;
import utils.JsonNode;
import utils.ObjectList;

public final class ParticleEffectDescriptor implements JsonCodec.Serializable {
     public ParticleCountInitializer emitter;
     public ObjectList<ParticleInfluencer> influencers;
     public EffectRenderer<?, ?> renderer;

     public ParticleEffectDescriptor() {
          new Matrix4();
          new Vector3(1.0f, 1.0f, 1.0f);
          influencers = new ObjectList<>(3, ParticleInfluencer.class, true);
     }

     @Override
     public final void read(JsonCodec json, JsonNode jsonData) {
          // The name is read but not stored; the emitter and renderer come from their own keys,
          // and influencers are appended to the existing list rather than replacing it.
          json.readValue(String.class, null, jsonData.get("name"));
          this.emitter = json.readValue(ParticleCountInitializer.class, null, jsonData.get("emitter"));
          this.influencers.addAll(json.readValue(ObjectList.class, ParticleInfluencer.class, jsonData.get("influencers")));
          this.renderer = json.readValue(EffectRenderer.class, null, jsonData.get("renderer"));
     }
}
