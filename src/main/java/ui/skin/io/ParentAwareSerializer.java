package ui.skin.io;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;

import json.JsonCodec;
import json.JsonNode;

/**
 * A {@link JsonCodec} that resolves "parent" entries and named values from the {@link VisualRenderer}.
 */
public final class ParentAwareSerializer extends JsonCodec {

    public final VisualRenderer skin;

    public ParentAwareSerializer(VisualRenderer skin) {
        super();

        this.skin = skin;
    }

    @Override
    public boolean isParentField(String fieldName) {
        return fieldName.equals("parent");
    }

    @Override
    public void readFields(Object object, JsonNode data) {
        // Parent fields are copied before super.readFields, so the entry's own fields overwrite
        // the inherited values.
        if (data.get("parent") != null) {
            // Copy the fields of the named parent resource first
            String parentName = readValue(String.class, null, data.get("parent"));

            Class cls = object.getClass();
            // The lookup tries the object's class, then each superclass in turn. It relies on
            // skin.get throwing GdxRuntimeException when a name is missing. Reaching Object ends
            // the search with an error that carries the entry's trace.
            while (true) {
                try {
                    copyFields(skin.get(cls, parentName), object);
                    break;
                } catch (GdxRuntimeException ex) {
                    // No resource of this type under that name, try again with super type
                    cls = cls.getSuperclass();
                    if (cls == Object.class) {
                        SerializationException se = new SerializationException(
                                androidx.activity.result.d_2.d("Unable to find parent resource with name: ", parentName));
                        se.addTrace(data.child.trace());
                        throw se;
                    }
                }
            }
        }
        super.readFields(object, data);
    }

    @Override
    public <T> T readValue(Class<T> type, Class elementType, JsonNode jsonData) {
        // A string names a resource in the skin, unless a string is wanted
        if (jsonData != null && jsonData.type == 3 && !CharSequence.class.isAssignableFrom(type)) {
            T result = (T) skin.get(type, jsonData.asString());
            return result;
        } else {
            return super.readValue(type, elementType, jsonData);
        }
    }
}
