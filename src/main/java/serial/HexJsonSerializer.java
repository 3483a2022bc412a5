/*
 * Lets int and Integer targets read a '#'-prefixed hexadecimal string from JSON. Every other case
 * goes to the superclass's g, and a SerializationException from it is rethrown with the target
 * type and element type in its message.
 */
package serial;

import com.badlogic.gdx.utils.SerializationException;

import j2.m;
import j2.o_2;

import graphics.g_2;

import s5.i_2;

public final class HexJsonSerializer extends m {
    public HexJsonSerializer() {
        super(0);
    }

    @Override
    public final <T> T g(Class<T> type, Class<?> elementType, o_2 jsonData) {
        i_2.e(type, "type");
        if (i_2.a(type, Integer.TYPE) || i_2.a(type, Integer.class)) {
            // Only string values are checked for the hexadecimal form.
            if (jsonData != null && jsonData.e == 3) {
                String stringValue = jsonData.h();
                i_2.d(stringValue, "stringValue");
                // A string starting with '#' is read as a hexadecimal int.
                if (stringValue.startsWith("#")) {
                    String hexColor = stringValue.substring(1);
                    i_2.d(hexColor, "this as java.lang.String).substring(startIndex)");

                    g_2.o(16);
                    // Parsing as a long lets eight hex digits above 7FFFFFFF fit. The cast keeps
                    // the low 32 bits, so "#FF000000" gives 4278190080 and then -16777216. Bad
                    // digits throw NumberFormatException here, outside the try below, so they are
                    // not rewrapped.
                    long longValue = Long.parseLong(hexColor, 16);

                    return (T) Integer.valueOf(
                            (int) (longValue)
                    );
                }
            }
        }
        try {
            return super.g(type, elementType, jsonData);
        }
        catch (SerializationException e) {
            throw new SerializationException("Failed at element of type " + type + " with elementType " + elementType, e);
        }
    }
}
