/*
 * Connects the property key "ether_valueScale" and its getter signature "getEther_valueScale()F"
 * to the static float Settings2.edgeSoftness. get and set read and write that one process-wide
 * field directly.
 */
package app.settings2;

import app.theme.palette.Settings2;

import reflect.PropertyAccessor;

public final class EtherScaleKey extends PropertyAccessor<Float> {
    public static final EtherScaleKey INSTANCE = new EtherScaleKey();

    public EtherScaleKey() {
        super("ether_valueScale", "getEther_valueScale()F");
    }

    @Override
    public final Object get() {
        return Settings2.edgeSoftness;
    }

    @Override
    public final void set(Float value) {
        Settings2.edgeSoftness = value;
    }
}
