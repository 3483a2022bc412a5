package com.tordevan.evtarel.core;

import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;

/**
 * Shader parameters that give each annotated fragment shader the shared glow.vert vertex shader.
 */
public final class GlowVertParams extends ShaderProgramLoader.ShaderProgramParameter {
    public GlowVertParams() {
        this.vertexFile = "glow.vert";
    }
}
