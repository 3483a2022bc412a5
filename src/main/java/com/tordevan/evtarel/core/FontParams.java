package com.tordevan.evtarel.core;

import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Texture;

/**
 * Font loader parameters that generate mipmaps and use trilinear minification, so fonts stay
 * smooth when drawn scaled down.
 */
public final class FontParams extends BitmapFontLoader.BitmapFontParameter {
    public FontParams() {
        this.genMipMaps = true;
        this.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        this.magFilter = Texture.TextureFilter.Linear;
    }
}
