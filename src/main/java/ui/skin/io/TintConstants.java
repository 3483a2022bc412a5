/*
 * Its constructor creates one RgbaColor instance with every channel at 1.
 */
package ui.skin.io;

import graphics.RgbaColor;

public final class TintConstants {

    public TintConstants() {
        new RgbaColor(1f, 1f, 1f, 1f);
    }
}
