package com.tordevan.evtarel.core;

import k1.c;

/**
 * Held in Assets.fontParam, the object named by the fontBig and fontSmall annotations.
 */
public final class FontParams extends c.a_2 {
    public FontParams() {
        this.a = true;
        this.b = 7;
        this.c = 2;
    }
}
