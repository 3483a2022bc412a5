/*
 * Connects the property key "eq_valueScale" and its getter signature "getEq_valueScale()F" to the
 * static float Settings2.textScale. get and set read and write that one process-wide field
 * directly.
 */
package app.settings2;

import app.theme.palette.Settings2;

import reflect.PropertyAccessor;

public final class EqScaleKey extends PropertyAccessor<Float> {
    public static final EqScaleKey INSTANCE = new EqScaleKey();

    public EqScaleKey() {
        super("eq_valueScale", "getEq_valueScale()F");
    }

    @Override
    public final Object get() {
        return Settings2.textScale;
    }

    @Override
    public final void set(Float value) {
        Settings2.textScale = value;
    }
}
