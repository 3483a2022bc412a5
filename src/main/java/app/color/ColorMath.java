package app.color;

import com.badlogic.gdx.graphics.Color;

/**
 * Utility class for performing important operations on colors
 */
public final class ColorMath {

    /**
     * Shared by every method in this class, so these methods must not run concurrently or call one
     * another mid-use.
     */
    public static final Color    scratchColor = new Color();
    public static final float[]   hsvBuffer    = new float[3];

    /** Interpolate between {@code from} and {@code to}, storing the result in {@code out}.
     * The channels are interpolated linearly, then the saturation is replaced by the
     * interpolated saturation of {@code from} and {@code to}.
     * */
    @Deprecated
    public static void interpolate(Color out, Color from, Color to, float t) {
        scratchColor.set(from);
        scratchColor.r = (to.r - scratchColor.r) * t + scratchColor.r;
        scratchColor.g = (to.g - scratchColor.g) * t + scratchColor.g;
        scratchColor.b = (to.b - scratchColor.b) * t + scratchColor.b;
        scratchColor.a = (to.a - scratchColor.a) * t + scratchColor.a;
        scratchColor.clamp();
        out.a = scratchColor.a;

        float fromSat = saturation(from);
        float toSat = saturation(to);

        float interpSat = fromSat + (toSat-fromSat)*t;
        scratchColor.toHsv(hsvBuffer);
        hsvBuffer[1] = interpSat;
        scratchColor.fromHsv(hsvBuffer);
        out.set(scratchColor);
    }

    public static float saturation(Color hsv) {
        float r = hsv.r;
        float g = hsv.g;
        float b = hsv.b;

        float hi  = Math.max(b,Math.max(r,g));
        float low = Math.min(b,Math.min(r,g));

        // Equal channels (any grey, including black) give 0, which also avoids dividing by a zero
        // maximum. For r=1, g=0.5, b=0.5: (1-0.5)/1 = 0.5.
        return hi==low ? 0.0f : ((hi-low) / hi);
    }

    public static void adjustSaturation(float ratio, Color crgb) {
        crgb.toHsv(hsvBuffer);
        // Capped at 1 so a ratio above 1 cannot push saturation out of range.
        hsvBuffer[1] = Math.min(1.0f, hsvBuffer[1] * ratio);
        crgb.fromHsv(hsvBuffer);
    }

    public static void rotateHue(float amt, Color crgb) {
        crgb.toHsv(hsvBuffer);
        // Wraps past a full turn, e.g. 350 + 20 gives 10.
        hsvBuffer[0] = (hsvBuffer[0] + amt) % 360.0f;
        crgb.fromHsv(hsvBuffer);
    }

    /** Moves the rgb channels toward black by amount (0 keeps, 1 gives black). */
    public static void darken(float amount, Color crgb) {
        crgb.r -= crgb.r * amount;
        crgb.g -= crgb.g * amount;
        crgb.b -= crgb.b * amount;
    }

    /** Moves the rgb channels toward white by amount (0 keeps, 1 gives white). */
    public static void lighten(float amount, Color crgb) {
        crgb.r += (1.0f - crgb.r) * amount;
        crgb.g += (1.0f - crgb.g) * amount;
        crgb.b += (1.0f - crgb.b) * amount;
    }

    /** Lightens the rgb channels by amount, or darkens them by -amount when it is negative. */
    public static void shift(float amount, Color crgb) {
        if (amount >= 0) {
            lighten(amount, crgb);
        } else {
            darken(-amount, crgb);
        }
    }
}
