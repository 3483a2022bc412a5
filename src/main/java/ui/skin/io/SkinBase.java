/*
 * A subclass of SkinCore that adds no members and is open to extension.
 */
package ui.skin.io;

public class SkinBase extends SkinCore {

}
