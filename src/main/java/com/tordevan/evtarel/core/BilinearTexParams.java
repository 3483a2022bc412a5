/*
 * Texture loader parameters that set linear filtering for both minification and magnification;
 * Assets loads vignette.png with them.
 */
package com.tordevan.evtarel.core;

import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;

public final class BilinearTexParams extends TextureLoader.TextureParameter {
    public BilinearTexParams() {
        this.minFilter = Texture.TextureFilter.Linear;
        this.magFilter = Texture.TextureFilter.Linear;
    }
}
