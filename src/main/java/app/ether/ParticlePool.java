/*
 * Object pool that builds a new ParticleSystem.Particle whenever obtain has no freed instance to
 * hand out.
 */
package app.ether;

import utils.ObjectPool;

public final class ParticlePool extends ObjectPool {
     @Override
     public final Object newObject() {
          return new ParticleSystem.Particle();
     }
}
