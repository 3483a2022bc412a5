/*
 * Builds the single DEFAULT set of viewing-condition parameters when the class loads. It takes the
 * white point, background luminance and adaptation matrix from Maths and derives adaptation,
 * induction and discount values from them. The constructor only stores what it is given.
 */
package ui.compat;

import graphics.Maths;

/**
 * Parameters that describe the viewing conditions.
 */
public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;

    static {
        float[] xyz = Maths.whitePoint;
        // Adapting luminance derived from the background luminance.
        float deref = (float) (Maths.backgroundLuminance() * 63.66197723675813 / 100.0);
        float[][] RGB_TO_XYZ = Maths.adaptationMatrix;
        // Each of the three values is one row of the matrix times the white point; with an
        // identity matrix they equal the white point's own components.
        float xRt = (RGB_TO_XYZ[0][0] * xyz[0]) + (RGB_TO_XYZ[0][1] * xyz[1]) + (RGB_TO_XYZ[0][2] * xyz[2]);
        float yRt = (RGB_TO_XYZ[1][0] * xyz[0]) + (RGB_TO_XYZ[1][1] * xyz[1]) + (RGB_TO_XYZ[1][2] * xyz[2]);
        float zRt = (RGB_TO_XYZ[2][0] * xyz[0]) + (RGB_TO_XYZ[2][1] * xyz[1]) + (RGB_TO_XYZ[2][2] * xyz[2]);
        // Example: deref 0 gives f_4 = 1, f_4p4 = 1 and fl = 0. As deref grows, f_4p4 falls toward
        // 0 and fl tends to 0.1 times the cube root of 5·deref.
        float f_4 = 1.0F / (5.0F * deref + 1.0F);
        float f_4p4 = f_4 * f_4 * f_4 * f_4;
        float oneMinusF_4p4 = 1.0F - f_4p4;
        float fl = 0.1F * oneMinusF_4p4 * oneMinusF_4p4 * (float) Math.cbrt(deref * 5.0) + f_4p4 * deref;
        // Example: n = 0.2 gives z ≈ 0.447 + 1.48 = 1.927 and nbb = 0.725 / 0.2^0.2 ≈ 0.725 /
        // 0.7248 ≈ 1.0.
        float n = Maths.backgroundLuminance() / xyz[1];
        float z = (float) Math.sqrt(n) + 1.48F;
        float nbb = 0.725F / (float) Math.pow(n, 0.2);
        // The condition compares two constants and is always true, so f is 0.69.
        float f = 1.0F >= 0.9 ? 0.69F : 0.655F;
        float discount = (1.0F - (float) Math.exp((-deref - 42.0F) / 92.0F) * 0.2777778F) * 1.0F;
        // The clamp keeps discount in [0, 1]; at 1 each channel factor is 100 divided by its
        // value, and at 0 every factor is 1.
        discount = discount > 1 ? 1 : discount < 0 ? 0 : discount;
        float[] r_cf_rgb = {
                100.0F / xRt * discount + 1.0F - discount,
                100.0F / yRt * discount + 1.0F - discount,
                100.0F / zRt * discount + 1.0F - discount
        };

        float[] rgb_a = {
                (float) Math.pow(r_cf_rgb[0] * fl * xRt / 100.0, 0.42),
                (float) Math.pow(r_cf_rgb[1] * fl * yRt / 100.0, 0.42),
                (float) Math.pow(r_cf_rgb[2] * fl * zRt / 100.0, 0.42)
        };
        // Each channel is first mapped to 400x/(x+27.13), then a = (2·red + green +
        // 0.05·blue)·nbb; deref 0 makes every rgb_a entry 0, so a is 0.
        float a = (400.0F * rgb_a[2] / (rgb_a[2] + 27.13F) * 0.05F
                + (rgb_a[0] * 400.0F / (rgb_a[0] + 27.13F) * 2.0F + rgb_a[1] * 400.0F / (rgb_a[1] + 27.13F))) * nbb;

        // Arguments are positional: nbb fills both brightnessFactor and surroundFactor, f becomes
        // discountFactor, and the array reference is stored as it is passed.
        DEFAULT = new ViewingConditions(
                n,
                a,
                nbb,
                nbb,
                f,
                1.0F,
                r_cf_rgb,
                fl,
                (float) Math.pow(fl, 0.25),
                z
        );
    }

    public final float luminanceRatio;
    public final float achromaticResponse;
    public final float brightnessFactor;
    public final float surroundFactor;
    public final float discountFactor;
    public final float chromaticInduction;
    public final float[] rgbDiscount;
    public final float luminanceAdaptation;
    public final float adaptationRoot;
    public final float zFactor;

    public ViewingConditions(
            float luminanceRatio,
            float achromaticResponse,
            float brightnessFactor,
            float surroundFactor,
            float discountFactor,
            float chromaticInduction,
            float[] rgbDiscount,
            float luminanceAdaptation,
            float adaptationRoot,
            float zFactor
    ) {
        this.luminanceRatio = luminanceRatio;
        this.achromaticResponse = achromaticResponse;
        this.brightnessFactor = brightnessFactor;
        this.surroundFactor = surroundFactor;
        this.discountFactor = discountFactor;
        this.chromaticInduction = chromaticInduction;
        this.rgbDiscount = rgbDiscount;
        this.luminanceAdaptation = luminanceAdaptation;
        this.adaptationRoot = adaptationRoot;
        this.zFactor = zFactor;
    }
}
