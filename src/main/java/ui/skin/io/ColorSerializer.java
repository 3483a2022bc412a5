/*
 * Turns a JSON value into an RgbaColor. A string is looked up as a named color in the skin. An
 * object with a hex field is parsed from hex. Any other object builds the color from its r, g, b
 * and a fields.
 */
package ui.skin.io;

import graphics.RgbaColor;
import json.JsonCodec;
import json.JsonNode;

/**
 * To support retrieving named colors from the {@link VisualRenderer}.
 */
public final class ColorSerializer extends JsonCodec.ValueReader<RgbaColor> {

    public final VisualRenderer skin;

    public ColorSerializer(VisualRenderer skin) {
        this.skin = skin;
    }

    @Override
    public RgbaColor read(JsonCodec json, JsonNode jsonData) {

        RgbaColor color;
        // A string names a color in the skin
        if (jsonData.type == 3) {
            color = (RgbaColor) skin.get(RgbaColor.class, jsonData.asString());
        } else {
            // A hex field takes precedence, and any r, g, b or a fields in the same object are
            // then ignored.
            String hex = json.readNamedValue("hex", String.class, null, jsonData);
            if (hex != null) {
                return RgbaColor.fromHex(hex);
            }

            float r = json.readNamedValue("r", float.class, 0f, jsonData);
            float g = json.readNamedValue("g", float.class, 0f, jsonData);
            float b = json.readNamedValue("b", float.class, 0f, jsonData);
            // Missing channels default to 0 and alpha defaults to 1, so an object with only r set
            // to 1 gives (1, 0, 0, 1).
            float a = json.readNamedValue("a", float.class, 1f, jsonData);
            color = new RgbaColor(r, g, b, a);
        }
        return color;
    }
}
