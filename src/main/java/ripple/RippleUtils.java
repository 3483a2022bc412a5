package ripple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import com.tordevan.coveprefs.R;

import r4.b_2;

import z.a_2;

public final class RippleUtils {
    /**
     * Ripples exist from API 21, LOLLIPOP, on.
     */
    public static final boolean SUPPORTS_RIPPLE =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Used to look up the pressed color of a ripple color state list.
     */
    public static final int[] ENABLED_PRESSED_STATES = new int[] {
            android.R.attr.state_enabled, android.R.attr.state_pressed
    };

    public static final String TAG = RippleUtils.class.getSimpleName();

    /**
     * Returns the given color state list, or a fully transparent one if it is null.
     *
     * @param color The color state list provided for a ripple, may be null.
     * @return A color state list representing a ripple, which will always be non-null.
     */
    public static ColorStateList fixRippleColor(ColorStateList color) {
        if (color != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                // On API 22-27, warn when the default color is transparent but the pressed color is not.
                int defaultColor = color.getDefaultColor();
                // A transparent default with a visible pressed color only logs a warning. The
                // color is still returned unchanged.
                if (Color.alpha(defaultColor) == 0
                        && Color.alpha(color.getColorForState(ENABLED_PRESSED_STATES, 0)) != 0) {
                    Log.w(TAG, "Use a non-transparent color for the default color as it will be"
                            + " used to finish ripple animations.");
                }
            }
            return color;
        }
        // A null color yields a transparent list, so callers never receive null.
        return ColorStateList.valueOf(Color.TRANSPARENT);
    }

    /**
     * Checks if a state list contains the enabled and an interactive state.
     *
     * @param stateSet The state set to check against.
     * @return True if there exists an enabled and interactive state.
     */
    public static boolean hasEnabledAndInteractiveState(int[] stateSet) {
        boolean hasEnabledState = false;
        boolean hasInteractiveState = false;
        // Both an enabled state and an interactive state are needed. An empty array returns false.
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                hasEnabledState = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                hasInteractiveState = true;
            }
        }
        return hasEnabledState && hasInteractiveState;
    }

    public static final class RippleDrawableFactory {
        public static Drawable createRippleDrawable(Context context, int inset) {
            return buildRippleDrawable(context, inset);
        }

        private static Drawable buildRippleDrawable(Context context, int inset) {
            // The white oval is only used as the ripple mask, so its color just needs to be
            // opaque.
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(Color.WHITE);
            shapeDrawable.setShape(GradientDrawable.OVAL);
            // The same inset, in pixels, is applied on all four sides, shrinking the oval the
            // ripple is clipped to.
            InsetDrawable insetDrawable = new InsetDrawable(
                    shapeDrawable,
                    inset,
                    inset,
                    inset,
                    inset
            );
            // Transparent is the fallback when the highlight color cannot be resolved.
            ColorStateList normalColor = ColorStateList.valueOf(Color.TRANSPARENT);

            TypedValue rippleColor = b_2.a(context, R.attr.colorControlHighlight);
            ColorStateList pressedColor;
            if (rippleColor != null) {
                // A non-zero resourceId means the attribute points to a color resource, which may
                // be a state list. Otherwise data holds the color itself.
                if (rippleColor.resourceId != 0) {
                    pressedColor = a_2.c(context, rippleColor.resourceId);
                } else {
                    pressedColor = ColorStateList.valueOf(rippleColor.data);
                }
            } else {
                pressedColor = null;
            }

            if (pressedColor == null) {
                pressedColor = normalColor;
            }

            // There is no content drawable, so only the ripple is drawn, clipped by the inset
            // oval.
            return new RippleDrawable(pressedColor, null, insetDrawable);
        }
    }
}
