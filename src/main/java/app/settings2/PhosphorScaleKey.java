/*
 * Singleton accessor that hands PropertyAccessor a property name and a JVM getter descriptor. get
 * and set map straight onto the static Settings2.phosphorScale, so every instance reads and writes
 * one shared value.
 */
package app.settings2;

import app.theme.palette.Settings2;

import reflect.PropertyAccessor;

/**
 * Exposes phosphor_valueScale, backed by the static Settings2.phosphorScale field. get and set
 * touch only that field.
 */
public final class PhosphorScaleKey extends PropertyAccessor<Float> {
    public static final PhosphorScaleKey INSTANCE = new PhosphorScaleKey();

    public PhosphorScaleKey() {
        super("phosphor_valueScale", "getPhosphor_valueScale()F");
    }

    @Override
    public final Object get() {
        return Settings2.phosphorScale;
    }

    @Override
    public final void set(Float value) {
        Settings2.phosphorScale = value;
    }
}
