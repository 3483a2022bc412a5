/*
 * Holds a fixed-size array of level values plus one intensity value.
 */
package com.tordevan.evtarel.core.style.eqbars;

public final class Levels {
    public final float[] values;
    public float intensity = 0f;

    public Levels(int values) {
        this.values = new float[values];
    }
}
