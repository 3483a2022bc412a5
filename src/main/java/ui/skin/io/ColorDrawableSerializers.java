/*
 * A final subclass of SkinBase that adds no members of its own.
 */
package ui.skin.io;

public final class ColorDrawableSerializers extends SkinBase {

}
