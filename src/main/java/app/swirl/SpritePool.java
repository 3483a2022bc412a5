/*
 * Subclass of x whose c() returns a new SwirlParticle; constructor passes 50.
 */
package app.swirl;

import j2.x;

public final class SpritePool extends x {
    public SpritePool() {
        super(50);
    }

    @Override
    public final Object c() {
        return new SwirlParticle();
    }

}
