/*
 * Supplies a new HexJsonSerializer to the ColorAdapters superclass constructor.
 */
package serial;

import app.color.ColorAdapters;

public final class HexJsonSerializerWrapper extends ColorAdapters {

    public HexJsonSerializerWrapper() {
        super(new HexJsonSerializer());
    }
}
