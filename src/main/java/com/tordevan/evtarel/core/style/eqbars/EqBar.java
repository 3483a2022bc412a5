package com.tordevan.evtarel.core.style.eqbars;

import com.badlogic.gdx.graphics.Color;

/**
 * Animation state for one band. EqRenderer keeps level and target within 0 to 10 and never lets
 * peak fall below level.
 */
public final class EqBar {
    public float peak;
    public float level;
    public float target;
    public float rate;
    public float fallSpeed;
    public float x;
    public int index;

    /**
     * If a bar should update instantly to its target value without animating.
     * Such a bar will not have its rate or reachedTarget variables updated.
     */
    public boolean snap;
    public boolean reachedTarget;

    public static Color barColor = new Color();
    public static Color markerColor = new Color();

    /**
     * Constructor
     *
     * @param x The x displacement, in Model Space
     * @param i The index of the band this bar shows
     */
    public EqBar(float x, int i) {
        // rate and reachedTarget keep their defaults of 0 and false.
        peak = level = target = fallSpeed = 0;
        this.x = x;
        index = i;
        snap = false;
    }

}
