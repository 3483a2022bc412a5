/*
 * Reads and writes the bokehParticle region of an Assets object, cast from the base field f,
 * passing its name and getter signature to the superclass.
 */
package app.bokeh;

import com.tordevan.evtarel.core.Assets;

import graphics.z_2;

import s5.l_2;

public final class BokehParticleAltProperty extends l_2 {
    public BokehParticleAltProperty(Assets assets) {
        super(assets, "bokehParticle", "getBokehParticle()Lcom/badlogic/gdx/graphics/g2d/TextureRegion;");
    }

    @Override
    public final Object get() {
        return ((Assets) f).bokehParticle;
    }

    @Override
    public final void x(Object value) {
        ((Assets) f).bokehParticle = (z_2) (Object) value;
    }
}
