/*
 * Subclass of x whose c() returns a new SparkParticle; constructor passes 1000.
 */
package app.swirl;

import j2.x;

public final class ParticlePool extends x {
    public ParticlePool() {
        super(1000);
    }

    @Override
    public final Object c() {
        return new SparkParticle();
    }

}
