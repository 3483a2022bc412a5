/*
 * Builds a tinted copy of a drawable that is already in the skin, using JSON that gives the
 * drawable's name and a color. read decodes both values, fetches the named drawable and hands it
 * to copy, which chooses how to copy by the drawable's type. The copy is then renamed after the
 * JSON entry.
 */
package ui.skin.io;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;

import graphics.RgbaColor;
import json.JsonCodec;
import json.JsonNode;
import paint.BasePaintable;
import paint.Paintable;
import paint.PatchPaintable;
import paint.SpritePaintable;
import paint.TintablePaintable;
import sprites.ImageAtlas;
import sprites.PatchGrid;
import sprites.SpriteImage;

public final class TintedDrawableSerializer extends JsonCodec.ValueReader {

    public final VisualRenderer skin;

    public TintedDrawableSerializer(VisualRenderer skin) {
        this.skin = skin;
    }

    @Override
    public Object read(JsonCodec json, JsonNode jsonData) {
        String name = json.readValue(String.class, null, jsonData.get("name"));
        RgbaColor color = json.readValue(RgbaColor.class, null, jsonData.get("color"));
        // If the color is absent or decodes to null, reading stops with a SerializationException
        // that includes the entry data.
        if (color == null) {
            throw new SerializationException("TintedDrawable missing color: " + jsonData);
        }

        Paintable drawable = skin.getDrawable(name);
        Paintable copy = copy(drawable, color);

        if (copy instanceof BasePaintable){
            // Name the copy after the source and the tint.
            if (drawable instanceof BasePaintable) {
                ((BasePaintable) copy).name = ((BasePaintable) drawable).name + " (" + color + ")";
            } else{
                ((BasePaintable) copy).name = " (" + color + ")";
            }
        }

        // This overwrites the name set just above. The final name is the entry key followed by the
        // source name and the color, so entry "red" over drawable "button" becomes "red (button,
        // <color>)".
        if (copy instanceof BasePaintable)
            ((BasePaintable) copy).name = jsonData.name + " (" + name + ", " + color + ")"; // Name it after this entry.
        return copy;
    }

    /**
     * Returns a new drawable that is a copy of the given drawable tinted the given color.
     */
    private Paintable copy(Paintable tintedBase, RgbaColor color){

        // Drawables that can tint themselves build their own copy. This check comes first, so they
        // never reach the cases below.
        if (tintedBase instanceof TintablePaintable)
            return ((TintablePaintable) tintedBase).tint(color);

        if (tintedBase instanceof PatchPaintable){
            PatchPaintable copy = new PatchPaintable((PatchPaintable) tintedBase);
            // The copy gets a new PatchGrid built from the old grid and the color, while the
            // source drawable keeps its own grid object.
            copy.patch = new PatchGrid(copy.patch, color);
            return copy;
        }

        if (tintedBase instanceof SpritePaintable){
            SpritePaintable bitmapBase = (SpritePaintable) tintedBase;
            // Atlas images are copied as AtlasImage so the copy keeps that subtype. All other
            // sprites become a plain SpriteImage.
            SpriteImage copyRegion = (bitmapBase.sprite instanceof ImageAtlas.AtlasImage) ?
                    new ImageAtlas.AtlasImage((ImageAtlas.AtlasImage) bitmapBase.sprite) :
                    new SpriteImage(bitmapBase.sprite);
            copyRegion.color.set(color);
            // The color field alone is not enough, so the packed color is also written into the
            // vertex array. Each vertex takes five floats, which puts the color slots at offsets
            // 2, 7, 12 and 17, one for each of the four corners.
            float a = color.toPackedFloat();
            copyRegion.vertices[2] = a; // packed color of each of the four vertices
            copyRegion.vertices[7] = a;
            copyRegion.vertices[12] = a;
            copyRegion.vertices[17] = a;
            // The copy is sized to the source's minimum width and height, and its four padding
            // values are copied from the source.
            copyRegion.setSize(bitmapBase.minWidth, bitmapBase.minHeight);
            SpritePaintable copy = new SpritePaintable(copyRegion);
            copy.leftWidth = bitmapBase.leftWidth;
            copy.rightWidth = bitmapBase.rightWidth;
            copy.topHeight = bitmapBase.topHeight;
            copy.bottomHeight = bitmapBase.bottomHeight;
            return copy;
        }

        // Any other drawable type fails with a GdxRuntimeException that names its class.
        throw new GdxRuntimeException(androidx.activity.e_2.l("Unable to copy, unknown drawable type: ")
                .append(tintedBase.getClass()).toString());
    }
}
