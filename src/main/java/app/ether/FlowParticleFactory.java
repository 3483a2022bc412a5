/*
 * Pool that creates ParticleMotionState objects for the flow particle emitters.
 */
package app.ether;

import core.ObjectPool;

public final class FlowParticleFactory extends ObjectPool {
    @Override
    public final Object newObject() {
        return new ParticleMotionState();
    }
}
