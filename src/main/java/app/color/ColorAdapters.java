/*
 * Registers read-only JSON readers for Color2 and Interpolator on the given Json, resolving named
 * values to static fields through reflection. A color is read from a name, else a hex string, else
 * separate channels; an interpolator is read from a name, else an expression, else linear. Both
 * name lookups go through findStaticField, which builds a per-class map of static fields on first
 * use and reuses it after. The readers use this instance, so every read through that Json shares
 * the cache.
 */
package app.color;

import androidx.activity.e_2;

import graphics.Color2;

import math.Interpolator;

import utils.Gdx;
import utils.Json;
import utils.ObjectHashMap;
import utils.OrderedHashMap;
import utils.VisualRenderer;

import java.lang.reflect.Modifier;
import java.security.AccessControlException;
import java.util.Locale;

public class ColorAdapters {

	public final ObjectHashMap<Class<?>, OrderedHashMap<String, reflect.Field>> staticFieldCache
			= new ObjectHashMap<Class<?>, OrderedHashMap<String, reflect.Field>>();

	public ColorAdapters(Json json) {
		json.ignoreUnknownFields=true;
		json.setSerializer(Color2.class, new Json.ReadOnlySerializer<Color2>() {
			@Override
			public final Color2 read(Json json, VisualRenderer jsonData) {
				Color2 color;
				String name = json.readValue("name", String.class, null, jsonData);
				if (name != null) {
					// Uppercasing with a fixed locale lets "red" match a field named RED whatever
					// the default locale is.
					name = name.toUpperCase(Locale.US);
					// With no matching static field this yields null, so the color read is null.
					Color2 obj = findStaticField(Color2.class, name);
					color = obj;
				} else {
					String hexStr = json.readValue("hex", String.class, null, jsonData);
					if (hexStr != null)
						color = Color2.fromHex(hexStr);
					else {
						// Missing channels default to 0 and alpha to 1, so {"r":1} gives opaque
						// red.
						float r = (Float)json.readValue("r", float.class, 0f, jsonData);
						float g = (Float)json.readValue("g", float.class, 0f, jsonData);
						float b = (Float)json.readValue("b", float.class, 0f, jsonData);
						float a = (Float)json.readValue("a", float.class, 1f, jsonData);
						color = new Color2(r, g, b, a);
					}
				}
				return color;
			}
		});

		json.setSerializer(Interpolator.class, new Json.ReadOnlySerializer<Interpolator>() {
			@Override
			public final Interpolator read(Json json, VisualRenderer jsonData) {
				Interpolator interp = Interpolator.linear;
				String name = json.readValue("name", String.class, null, jsonData);
				if (name != null) {
					// The name is not uppercased here, so it must match the field name exactly; a
					// failed lookup returns null, not linear.
					interp = findStaticField(Interpolator.class, name);
				}
				else {
					String expressionStr = json.readValue("expression", String.class, null, jsonData);
					if (expressionStr != null) {
						interp = new ExpressionInterpolator(expressionStr);
					} else {
						String msg = e_2.l("Could not evaluate interpolation field for ").append(jsonData.name).append(". Applying linear interpolation.").toString();
						Gdx.app.error("k3.b", msg);
					}
				}
				return interp;
			}
		});
	}

	public final <T> T findStaticField(Class<T> cls, String fieldName) {
		OrderedHashMap<String, reflect.Field> fieldMap;
		// A class is scanned once; its map, even if empty, is reused on later calls.
		if (staticFieldCache.locateKey(cls) >= 0) {
			fieldMap = staticFieldCache.get(cls);
		} else {
			reflect.Field[] fields = Gdx.getDeclaredFields(cls);
			fieldMap = new OrderedHashMap<String, reflect.Field>(fields.length);
			for ( reflect.Field field : fields) {
				if (Modifier.isStatic(field.field.getModifiers()) ) {
					if (!field.field.isAccessible()) {
						try {
							field.field.setAccessible(true);
						} catch (AccessControlException e) {
							// A field that cannot be made accessible stays out of the map, so its
							// name is later reported as not found.
							continue; // Swallow
						}
					}

					fieldMap.put(field.getName(), field);
				}
			}
			staticFieldCache.put(cls, fieldMap);
		}

        int index = fieldMap.locateKey(fieldName);
        reflect.Field field = index < 0 ? null : fieldMap.valueTable[index];
        reflect.ReflectionException t = null;
        if (field != null) {
            try {
                // The receiver is null because only static fields are in the map.
                return (T)field.get(null);
            } catch (reflect.ReflectionException e) {
                t = e;
            }
        }

        String msg
                = String.format(
                		"Could not retrieve static field value %s from class %s."
					,	fieldName
					,	cls.getName()
			);

		// The error carries the exception only when the field existed but reading it failed.
		if (t==null)
            Gdx.app.error("k3.b", msg);
        else
            Gdx.app.error("k3.b", msg, t);

        return null;

    }
}
