/*
 * A final subclass of SkinCore that adds no members of its own.
 */
package ui.skin.io;

public final class SkinLoader extends SkinCore {

}
