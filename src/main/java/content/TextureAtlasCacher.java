/*
 * Holds the suffix lists used to match region fields to atlas regions, and a helper that opens a
 * reflected field.
 */
package content;

import com.badlogic.gdx.utils.reflect.Field;

/** How region fields find their atlas regions when no region has the field's own name. */
public final class TextureAtlasCacher {
   /** Stripped from a single region field's name, in turn. */
   public static final String[] REGION_SUFFIXES = {"Region", "Sprite", "Texture"};
   /** Stripped from a region array field's name, in turn. */
   public static final String[] ARRAY_SUFFIXES = {"Regions", "Sprites", "Textures", "Array", "s"};

   /**
    * Lets private region fields be set through libGDX reflection.
    */
   public static void makeAccessible(Field field) {
      field.setAccessible(true);
   }
}
