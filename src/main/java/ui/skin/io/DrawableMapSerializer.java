/*
 * Reads a JSON object whose keys are class tags or class names and whose values map resource names
 * to resource data, then adds each decoded resource to the registry under its name. read walks the
 * top-level keys, resolves each one to a Class and passes it to readEntries, which decodes every
 * named entry with the codec.
 */
package ui.skin.io;

import com.badlogic.gdx.utils.SerializationException;

import json.ClassLookup;
import json.JsonCodec;
import json.JsonNode;
import paint.Paintable;
import reflect.ClassLookupException;

/**
 * Reads named resources, grouped by class, into the {@link VisualRenderer}.
 */
public final class DrawableMapSerializer extends JsonCodec.ValueReader<VisualRenderer> {

    public final VisualRenderer registry;
    /**
     * read returns this object as it was given; decoded resources are added only to registry.
     */
    public final VisualRenderer result;

    public DrawableMapSerializer(VisualRenderer registry, VisualRenderer result) {
        this.registry = registry;
        this.result = result;
    }

    @Override
    public VisualRenderer read(JsonCodec json, JsonNode jsonData) {
        for (JsonNode entry = jsonData.child; entry != null; entry = entry.next) {

            Class type = null;
            try {
                // The codec's tag map is tried first, and only keys it doesn't map are looked up
                // as class names. A failed lookup is rethrown as a SerializationException.
                type = json.tagToClass.get(entry.name);
                if (type == null) type = ClassLookup.forName(entry.name);
                this.readEntries(json, entry, type);
            } catch (ClassLookupException ex) {
                throw new SerializationException(ex);
            }
        }
        return result;
    }

    public void readEntries(JsonCodec json, JsonNode typeToValueMap, Class type) {
        Class registerAs = type;
        // RendererContext entries are registered under Paintable instead of under their own class.
        if (type == VisualRenderer.RendererContext.class)
            registerAs = Paintable.class;

        for (JsonNode valueMap = typeToValueMap.child; valueMap != null; valueMap = valueMap.next) {
            Object resource = json.readValue(type, null, valueMap);
            // Entries that the codec decodes to null are skipped and never registered.
            if (resource == null) continue;
            try {
                registry.add(registerAs, resource, valueMap.name);
                // Also register as Paintable unless this resource was registered as one.
                if (registerAs != Paintable.class && Paintable.class.isAssignableFrom(registerAs))
                    registry.add(Paintable.class, resource, valueMap.name);
            } catch (Exception ex) {
                // A failure while adding is rethrown as a SerializationException that wraps the
                // cause, with a message naming the type and the entry.
                throw new SerializationException(androidx.activity.e_2.l("Error reading ").append(type.getSimpleName())
                        .append(": ").append(valueMap.name).toString(), ex);
            }
        }
    }
}
