/*
 * A final subclass of SkinCacheBase that adds no members of its own.
 */
package ui.skin.io;

public final class SkinCache extends SkinCacheBase {

}
