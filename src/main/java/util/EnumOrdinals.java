/*
 * ordinal turns a stored value back into an enum ordinal: 0 gives -1 for unset, and 3 gives 2.
 */
package util;

/**
 * Enums stored as ordinal plus one, so that 0 can mean unset.
 */
public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
