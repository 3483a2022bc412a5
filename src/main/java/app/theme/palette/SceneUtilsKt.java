/*
 * Static helpers for scenes: spreading colors over a fixed array, returning pooled objects, making
 * random unit vectors, setting the GL clear color and sizing perspective cameras; the static block
 * also fetches the Vector2, Vector3 and Color pools.
 */
package app.theme.palette;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import app.color.ColorMath;

public final class SceneUtilsKt {

    /**
     * Spreads the given colors over {@code target}, blending between neighbouring colors.
     */
    public static final void interpolateColors(Array<Color> colors, Color[] target, boolean shiftLast) {
        if (colors.size != target.length) {
            int i = 0;
            for (int cLen = target.length; i < cLen; ++i) {
                // For example, 3 colors into 5 slots without shiftLast gives slot 1 lp = 1/4 * 2 =
                // 0.5, halfway between colors 0 and 1; with shiftLast, 3 colors into 4 slots gives
                // slot 3 lp 2.25.
                float lp = (float)i / (float)(cLen - (shiftLast ? 0 : 1));
                lp *= (float)(shiftLast ? colors.size : colors.size - 1);
                int leftIndex = (int)lp;
                // At the last color the right index stays put, or wraps to color 0 under
                // shiftLast.
                int rightIndex = leftIndex < colors.size - 1 ? leftIndex + 1 : (shiftLast ? (leftIndex + 1) % colors.size : leftIndex);
                Color color = target[i];
                Color left = colors.get(leftIndex);
                Color right = colors.get(rightIndex);
                ColorMath.interpolate(color, left, right, lp % 1.0F);
            }
        } else {
            int i = 0;
            for (int cLen = colors.size; i < cLen; ++i) {
                target[i].set(colors.get(i));
            }
        }
    }

    /**
     * Hands each element back to its Pools pool, then empties the array; nothing is disposed.
     */
    public static final void disposeAndClear(Array<?> array) {
        for (Object o : array) {
            Pools.free(o);
        }
        array.clear();
    }

    public static final void randomizeOnSphere(Vector3 vector) {
        float thetaRandom = MathUtils.random();
        float phiRandom = MathUtils.random();
        float theta = thetaRandom * 6.2831855F;
        // Taking acos of a uniform value in [-1,1] makes cos(phi) uniform, so points spread evenly
        // over the sphere.
        float phi = (float)Math.acos(phiRandom * 2.0F - 1.0F);
        float cosPhi = MathUtils.cos(phi);
        float sinPhi = MathUtils.sin(phi);
        float cosTheta = MathUtils.cos(theta);
        float sinTheta = MathUtils.sin(theta);
        vector.set(cosTheta * sinPhi,
                 sinTheta * sinPhi,
                 cosPhi);
        vector.nor();
    }

    public static final void clearScreen(Color color) {
        // Only sets the clear color; the buffer is not cleared here.
        Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
    }

    public static final float getFieldOfView(PerspectiveCamera camera) {
        // Computes 2 * atan(tan(fov / 2) * width / height) in degrees; e.g. fov 60, 16:9 gives about
        // 91.5.
        return 2.0F * (float)Math.atan2((float)Math.tan(MathUtils.degreesToRadians * camera.fieldOfView / 2.0F) * camera.viewportWidth, camera.viewportHeight) * MathUtils.radiansToDegrees;
    }

    public static final float getFrustumHeight(PerspectiveCamera camera, float distance) {
        // Uses the widened angle from getFieldOfView, not camera.fieldOfView; fov 60 at 16:9 and
        // distance 10 gives 2*10*tan(45.75°) ≈ 20.5.
        return 2.0F * distance * (float)Math.tan(0.017453292F * getFieldOfView(camera) / 2.0F);
    }

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
        new Color();
        new Array<>(true, 12);

        Pools.get(Vector2.class);
        Pools.get(Vector3.class);
        Pools.get(Color.class);
    }
}
