/*
 * Its constructor creates two RgbaColor instances with every channel at 1.
 */
package ui.skin.io;

import graphics.RgbaColor;

public final class ColorConstants {

    public ColorConstants() {
        new RgbaColor(1f, 1f, 1f, 1f);
        new RgbaColor(1f, 1f, 1f, 1f);
    }
}
