/*
 * Pool that creates ParticleSpawnState objects for the environment particle layers.
 */
package app.ether;

import core.ObjectPool;

public final class EnvParticleFactory extends ObjectPool {
    @Override
    public final Object newObject() {
        return new ParticleSpawnState();
    }
}
