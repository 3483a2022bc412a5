/*
 * Holds the descriptors of a particle effect file; dispose walks each descriptor's emitter and
 * influencers, and getClass makes any null one throw NullPointerException.
 */
package particles;

import influence.ParticleInfluencer;
import utils.ObjectList;
import utils.Releasable;

public final class ParticleEffectRegistry implements Releasable {
     public ObjectList<ParticleEffectDescriptor> effects;

     public ParticleEffectRegistry() {
          effects = new ObjectList<>(3, ParticleEffectDescriptor.class, true);
     }

     @Override
     public final void dispose() {
          for (int i = 0, n = effects.size; i < n; ++i) {
               ParticleEffectDescriptor effect = effects.get(i);
               effect.emitter.getClass();
               for (ParticleInfluencer influencer : effect.influencers) {
                    influencer.getClass();
               }
          }
     }
}
