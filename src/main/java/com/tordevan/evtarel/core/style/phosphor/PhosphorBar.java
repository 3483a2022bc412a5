/*
 * One radial bar's height, initially 1, and angle in degrees.
 */
package com.tordevan.evtarel.core.style.phosphor;

public final class PhosphorBar {
    public float height = 1;
    public float angle;
}
