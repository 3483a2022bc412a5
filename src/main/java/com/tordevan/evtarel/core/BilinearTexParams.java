package com.tordevan.evtarel.core;

import k1.o_2;

/**
 * Held in Assets.bilinearTexParams, the object named by the vignetteTexture annotation.
 */
public final class BilinearTexParams extends o_2.b_2 {
    public BilinearTexParams() {
        this.c = 2;
        this.d = 2;
    }
}
