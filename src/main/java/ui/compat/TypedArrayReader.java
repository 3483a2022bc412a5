/*
 * Static helpers for reading XML attributes. Most of them read a TypedArray entry only when the
 * parsed element carries the attribute in the Android namespace, and otherwise return a default;
 * hasAttribute is the check they share. The remaining helpers resolve a theme attribute with a
 * fallback, choose a fallback index when a string is missing, and pick theme or resources for
 * obtaining attributes.
 */
package ui.compat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

/**
 * Helpers for reading attribute values that are only used when the XML element declares them.
 */
public final class TypedArrayReader {

    /**
     * Returns {@code resId} when it resolves to a resource in the context's theme, otherwise
     * {@code fallback}.
     */
    public static int resolveThemeAttribute(Context context, int resId, int fallback) {
        // Resolving with references followed leaves resourceId at 0 when the attribute is missing
        // or resolves to a plain value, and that case returns the fallback.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(resId, outValue, true);
        // On success the attribute id itself is returned, not the resolved resource id.
        if (outValue.resourceId == 0) return fallback;
        return resId;
    }

    /**
     * Reads a plain color or an inflated complex color; never returns null.
     */
    public static ComplexColorCompat readComplexColor(TypedArray a, XmlPullParser el, Resources.Theme theme, String attr, int index) {
        if (hasAttribute(el, attr)) {
            TypedValue value = new TypedValue();
            a.getValue(index, value);
            // For color-int types, value.data already holds the ARGB color, so no inflation is
            // needed.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return new ComplexColorCompat(null, null, value.data);
            }
            Resources resources = a.getResources();
            // When the entry is not a reference this is 0, and the inflate call receives that id.
            int complexColorId = a.getResourceId(index, 0);

            ComplexColorCompat complexColor = null;

            {
                try {
                    complexColor = ComplexColorCompat.inflate(resources, complexColorId, theme);
                } catch (Exception e) {
                    Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
                }
            }

            if (complexColor != null) {
                return complexColor;
            }
        }
        // Reached when the attribute is absent, or when inflation failed or returned null; the
        // result holds color 0.
        return new ComplexColorCompat(null, null, 0);
    }

    public static float readFloat(TypedArray a, XmlPullParser el, String attr, int index, float defaultValue) {
        if (!hasAttribute(el, attr)) {
            return defaultValue;
        } else {
            return a.getFloat(index, defaultValue);
        }
    }

    public static int readInt(TypedArray a, XmlPullParser el, String attr, int index, int defaultValue) {
        if (!hasAttribute(el, attr)) {
            return defaultValue;
        } else {
            return a.getInt(index, defaultValue);
        }
    }

    public static String readString(TypedArray a, XmlResourceParser el, String attr, int index) {
        if (!hasAttribute(el, attr)) {
            return null;
        } else {
            // An absent attribute gives null here rather than an empty string.
            return a.getString(index);
        }
    }

    public static String getStringOrFallback(TypedArray typedArray, int index, int fallbackIndex) {
        String string = typedArray.getString(index);
        // Example: if index has no string but fallbackIndex holds "x", the result is "x"; if
        // neither has a string, the result is null.
        return string == null ? typedArray.getString(fallbackIndex) : string;
    }

    public static boolean hasAttribute(XmlPullParser el, String attr) {
        // Only the Android namespace is checked, so an attribute of the same name in any other
        // namespace counts as absent.
        return el.getAttributeValue("http://schemas.android.com/apk/res/android", attr) != null;
    }

    /**
     * Obtains the attributes from the theme when one is given, otherwise from the resources.
     */
    public static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        // With no theme the raw resources are used, so theme references are not resolved; with a
        // theme, zeros mean no default style attribute and no default style resource.
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        } else {
            return theme.obtainStyledAttributes(set, attrs, 0, 0);
        }
    }

}
