package app.theme.palette;

import android.opengl.GLES20;

import app.color.ColorMath;

import e2.f_2;

import e2.k_2;

import e2.l_2;

import j2.a_2;

import j2.y_2;

import p1.b_2;

import p1.i_2;

public final class SceneUtilsKt {

    /**
     * Spreads the given colors over {@code target}, blending between neighbouring colors.
     */
    public static final void interpolateColors(a_2<b_2> interpolation, b_2[] target, boolean shiftLast) {
        // Equal lengths copy colors one to one; otherwise each target slot samples a fractional
        // position among the input colors.
        if (interpolation.f != target.length) {
            int i = 0;
            for (int cLen = target.length; i < cLen; ++i) {
                // Without shiftLast the last slot lands exactly on the last color. E.g. 5 slots, 3
                // colors: slot 3 maps to 0.75 * 2 = 1.5, halfway between colors 1 and 2.
                float lp = (float)i / (float)(cLen - (shiftLast ? 0 : 1));
                lp *= (float)(shiftLast ? interpolation.f : interpolation.f - 1);
                int leftIndex = (int)lp;
                // At the top end the right color stays the last one, or wraps to index 0 when
                // shiftLast is set.
                int rightIndex = leftIndex < interpolation.f - 1 ? leftIndex + 1 : (shiftLast ? (leftIndex + 1) % interpolation.f : leftIndex);
                b_2 color = target[i];
                b_2 left = interpolation.get(leftIndex);
                b_2 right = interpolation.get(rightIndex);
                // The fractional part of lp is the blend weight toward the right color.
                ColorMath.lerp(color, left, right, lp % 1.0F);
            }
        } else {
            int i = 0;
            for (int cLen = interpolation.f; i < cLen; ++i) {
                target[i].f(interpolation.get(i));
            }
        }
    }

    public static final void disposeAndClear(a_2<?> array) {
        for (Object o : array) {
            y_2.a(o);
        }
        array.clear();
    }

    public static final void randomizeOnSphere(l_2 vector) {
        float thetaRandom = f_2.h();
        float phiRandom = f_2.h();
        // 6.2831855 is 2π. phiRandom * 2 - 1 maps [0, 1] to [-1, 1], and its acos spans 0 to π,
        // spreading points evenly by area instead of bunching at the poles.
        float theta = thetaRandom * 6.2831855F;
        float phi = (float)Math.acos(phiRandom * 2.0F - 1.0F);
        float cosPhi = f_2.d(phi);
        float sinPhi = f_2.k(phi);
        float cosTheta = f_2.d(theta);
        float sinTheta = f_2.k(theta);
        vector.i(cosTheta * sinPhi,
                 sinTheta * sinPhi,
                 cosPhi);
        vector.e();
    }

    public static final void clearScreen(b_2 color) {
        GLES20.glClearColor(color.a, color.b, color.c, color.d);
    }

    public static final float getFieldOfView(i_2 camera) {
        // Computes 2 * atan(tan(o / 2) * j / k) in degrees; e.g. o 60, j 16, k 9 gives about 91.5.
        return 2.0F * (float)Math.atan2((float)Math.tan(0.017453292F * camera.o / 2.0F) * camera.j, camera.k) * 57.295776F;
    }

    public static final float getFrustumHeight(i_2 camera, float distance) {
        // Height spanned at the given distance is 2 * d * tan(angle / 2); e.g. 90 degrees at
        // distance 10 gives 20.
        return 2.0F * distance * (float)Math.tan(0.017453292F * getFieldOfView(camera) / 2.0F);
    }

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
        new b_2();
        new a_2<>(12, true);

        y_2.c(k_2.class);
        y_2.c(l_2.class);
        y_2.c(b_2.class);
    }
}
