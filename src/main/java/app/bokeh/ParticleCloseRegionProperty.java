/*
 * Reads and writes the particleCloseRegion region of an Assets object, cast from the base field f;
 * its name and getter signature go to the superclass constructor.
 */
package app.bokeh;

import com.tordevan.evtarel.core.Assets;

import graphics.z_2;

import s5.l_2;

public final class ParticleCloseRegionProperty extends l_2 {
    public ParticleCloseRegionProperty(Assets assets) {
        super(assets, "particleCloseRegion", "getParticleCloseRegion()Lcom/badlogic/gdx/graphics/g2d/TextureRegion;");
    }

    @Override
    public final Object get() {
        return ((Assets) f).particleCloseRegion;
    }

    @Override
    public final void x(Object value) {
        ((Assets) f).particleCloseRegion = (z_2) (Object) value;
    }
}
