package com.tordevan.evtarel.core;

import k1.j_2;

/**
 * Held in Assets.glowVert, the object named by the "glowVert" parameter on the shader fields.
 */
public final class GlowVertParams extends j_2.a_2 {
    public GlowVertParams() {
        this.a = "glow.vert";
    }
}
