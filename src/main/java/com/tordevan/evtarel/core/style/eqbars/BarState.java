/*
 * Mutable per-bar state for color, timing, position, height and speed.
 */
package com.tordevan.evtarel.core.style.eqbars;

public final class BarState {
    public com.badlogic.gdx.graphics.Color color = new com.badlogic.gdx.graphics.Color();
    public float time;
    public float x, height, speed;

    public BarState(float slot) {
        // Slot 0 gives -8.5 and slot 1 gives 8.5.
        x = (slot * 17 - 8.5f);
        height = 0.0f;
    }
}
