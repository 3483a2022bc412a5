/*
 * Holds the list of themes and moves it between JSON and the settings store. toJson writes the
 * list through one shared Gson instance. Companion.fromJson reads it back, repeating checks that
 * Gson's own fromJson makes. toSettings$core hands the list to Settings2.palette.
 */
package com.tordevan.evtarel.core.themeserialization;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import app.theme.palette.Settings2;

import kotlin.text.StringsKt;

@Keep
public final class Themes {
    public static final Companion Companion = new Companion();
    /**
     * Theme.toJson uses this same instance, so single themes and whole lists serialize with the
     * same default configuration.
     */
    static final Gson gson = new Gson();

    private final ArrayList<Theme> themes;

    public Themes() {
        themes = new ArrayList<>(10);
    }

    /**
     * Returns the backing list itself, so callers that add or remove themes change what toJson and
     * toSettings$core see.
     */
    public final ArrayList<Theme> getThemes() {
        return themes;
    }

    public final String toJson() {
        String json = gson.toJson(this);
        return json;
    }

    public final void toSettings$core() {
        Settings2.palette.setThemes(themes);
    }

    public static final class Companion {
        public static Themes fromJson(String jsonString) {
            Object object = null;

            // Null, empty and whitespace-only input all give a new, empty Themes rather than an
            // error.
            if (jsonString == null || StringsKt.isBlank(jsonString)) {
                return new Themes();
            } else {
                Class classOfT = Themes.class;
                TypeToken<Themes> typeToken = TypeToken.get(Themes.class);
                if (jsonString != null) {
                    StringReader reader = new StringReader(jsonString);
                    JsonReader jsonReader = new JsonReader(reader);
                    boolean originalLenient = jsonReader.isLenient();
                    // Lenient mode lets the reader accept comments and other non-strict syntax
                    // while the value is parsed; the original setting is restored in finally,
                    // before the check for trailing content.
                    jsonReader.setLenient(true);
                    boolean isEmpty = true;
                    try {
                        try {
                            // peek forces the first token. If the input holds no value, such as
                            // only a comment, peek throws EOFException while isEmpty is still
                            // true, and the method goes on to return null.
                            jsonReader.peek();
                            isEmpty = false;
                            object = gson.getAdapter(typeToken).read(jsonReader);
                        } catch (EOFException e) {
                            // An empty document reads as null
                            if (!isEmpty) {
                                // An EOFException after a value has started means the document was
                                // cut off, so it is reported as a syntax error.
                                throw new JsonSyntaxException(e);
                            }
                        }
                    } catch (IllegalStateException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonSyntaxException(e);
                    } catch (AssertionError e) {
                        // Rethrows with a tagged message and keeps the original error as the
                        // cause.
                        AssertionError error = new AssertionError("AssertionError (GSON 2.10): " + e.getMessage());
                        error.initCause(e);
                        throw error;
                    } finally {
                        jsonReader.setLenient(originalLenient);
                    }
                    if (object != null) {
                        try {
                            // Runs only after a value was read, and with the reader's original
                            // leniency; any token after the value, such as a second object, makes
                            // the whole input invalid.
                            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                                throw new JsonSyntaxException("JSON document was not fully consumed.");
                            }
                        } catch (MalformedJsonException e) {
                            throw new JsonSyntaxException(e);
                        } catch (IOException e) {
                            throw new JsonIOException(e);
                        }
                    }
                }

                // Box primitive classes before casting, as Gson does
                if (classOfT == int.class) {
                    classOfT = Integer.class;
                } else if (classOfT == float.class) {
                    classOfT = Float.class;
                } else if (classOfT == byte.class) {
                    classOfT = Byte.class;
                } else if (classOfT == double.class) {
                    classOfT = Double.class;
                } else if (classOfT == long.class) {
                    classOfT = Long.class;
                } else if (classOfT == char.class) {
                    classOfT = Character.class;
                } else if (classOfT == boolean.class) {
                    classOfT = Boolean.class;
                } else if (classOfT == short.class) {
                    classOfT = Short.class;
                } else if (classOfT == void.class) {
                    classOfT = Void.class;
                }

                // Class.cast passes null through, so the empty-document case returns null rather
                // than throwing.
                Object result = classOfT.cast(object);
                return (Themes) result;
            }
        }
    }
}
