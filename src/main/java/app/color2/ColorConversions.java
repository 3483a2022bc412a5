package app.color2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

/**
 * Functions to interpolate between colors in various color spaces.
 *
 * <p/>This class reuses shared scratch arrays and a scratch Color2 for internal use to reduce
 * garbage. Do NOT use this class from multiple threads - wrap each method with synchronization
 * if necessary.
 */
public final class ColorConversions {

	public static final float[] scratch1 = new float[3];
	public static final float[] scratch2 = new float[3];
	public static final Color scratchColor = new Color();
	/**
	 * The interpolation mode, an enum kept as its ordinal plus one: 14 is ordinal 13, the second of
	 * the LMS pair, which like every odd ordinal works on linear RGB.
	 */
	static final int MODE_ORDINAL = 13;
	static final boolean LINEAR = MODE_ORDINAL % 2 == 1;

	/**
	 * 0.43 is roughly the reciprocal of signedPowerExpand's 2.3256, so the two undo each other:
	 * 0.5 becomes about 0.742 and back. Negatives go through -pow(-val) because Math.pow returns
	 * NaN for a negative base with a fractional exponent.
	 */
	public static float signedPowerCompress(float val) {
		return val >= 0 ? (float)Math.pow(val, 0.43) : -(float)Math.pow(-val, 0.43);
	}

	/**
	 * Both branches meet at the threshold: cbrt gives about 0.2069, and (16 + 903.2963 *
	 * 0.008856452) / 116 = 24 / 116 ≈ 0.2069.
	 */
	public static float labCompand(float x) {
		return x > 0.008856452f ? (float) Math.cbrt(x) : (16f + 903.2963f * x) / 116f;
	}

	/**
	 * Converts a color from Sat-Hue-Value or Sat-Hue-Lightness representation to RGB.
	 * This method does not check for valid input ranges or set the alpha.
	 *
	 * @param out Reference color object to fill with out values.
	 * @param h Hue of color, in the range 0-360.
	 * @param c Chroma
	 * @param l Value or Lightness
	 * @param hsl true for HSL conversion, false for HSV conversion.
	 */
	public static void chromaHueToRgb (Color out, float h, float c, float l, boolean hsl) {
		float chroma = hsl ? c * (1 - Math.abs(2 * l - 1)) : c;
		float v = l + chroma / 2;
		float m;
		// In HSL mode l = 0 gives v = 0, and the division below would be 0/0. With m = 0, q, x and
		// y all equal v, giving a grey.
		if (l == 0 || l > 0.99607843f) {
			m = 0;
		} else {
			m = 2 * (1 - l / v);
		}
		float chroma1 = 1 - m;

		float h1 = h / 60;
		// Adding 6 first maps hues down to -360 into [0, 6): h = -30 gives 5.5, case 5, and 360
		// wraps to 0. Below -360 the remainder stays negative and lands in the default case.
		h1 = (h1 + 6) % 6;
		int i = (int) h1;
		float f =  h1 - i;
		float q = chroma1 * v;
		float x = (1 - m * f) * v;
		float y = (1 - (1-f) * m) * v;
		switch(i) {
			case 0: out.r = v; out.g = y; out.b = q; break;
			case 1: out.r = x; out.g = v; out.b = q; break;
			case 2: out.r = q; out.g = v; out.b = y; break;
			case 3: out.r = q; out.g = x; out.b = v; break;
			case 4: out.r = y; out.g = q; out.b = v; break;
			default: out.r = v; out.g = q; out.b = x; break;
		}
		// Clamped to [0, 1], since out-of-range inputs can push channels outside.
		if (out.r < 0) out.r = 0;
		else if (out.r > 1) out.r = 1;
		if (out.g < 0) out.g = 0;
		else if (out.g > 1) out.g = 1;
		if (out.b < 0) out.b = 0;
		else if (out.b > 1) out.b = 1;
	}

	public static void labToLinearRgb(Color out, float l, float a, float b) {
		float m = (l + 16)/ 116;
		float n = m - b / 200;
		float o = (m + a / 500);
		// 0.20689656 is 24/116, where cube and linear segment meet. For L the matching bound is
		// 116 * 24/116 - 16 = 8, hence the test on l.
		float x = (o > 0.20689656f) ? o * o * o : (116*o - 16) / 903.2963f;
		float y = (l > 8.000001f) ? m * m * m : (l / 903.2963f);
		float z = (n > 0.20689656f) ? n * n * n : (116*n - 16) / 903.2963f;
		out.r = 3.24097f * x - 1.53738f * y - 0.49861f * z;
		out.g = -0.96924f * x + 1.875968f * y + 0.041555f * z;
		out.b = 0.05563f * x - 0.20398f * y + 1.056972f * z;
		if (out.r < 0)           out.r = 0;
		else if (out.r > 1)        out.r = 1;
		if (out.g < 0)           out.g = 0;
		else if (out.g > 1)        out.g = 1;
		if (out.b < 0)           out.b = 0;
		else if (out.b > 1)        out.b = 1;
	}

	public static float linearToSrgb(float c) {
		if (c <= 0.0031308f) return c * 12.92f;
		else return 1.055f * (float) Math.pow(c, (1 / 2.4)) - 0.055f;
	}

	public static float srgbToLinear(float c) {
		if (c <= 0.04045f) return c / 12.92f;
		else return (float) Math.pow((c + 0.055f) / 1.055f, 2.4);
	}

	public static void toLinearRgb(Color color) {
		color.r = srgbToLinear(color.r);
		color.g = srgbToLinear(color.g);
		color.b = srgbToLinear(color.b);
	}

	/**
	 * Interpolates between two colors one time and assigns the result to the first color.
	 *
	 * @param c1 Color at start of range. Will be changed to the result of the operation.
	 * @param c2 Color at end of range. Will always be the same as the value before the operation.
	 * @param t Fraction between start and end [ 0 , 1 ].
	 */
	public static void interpolate(Color c1, Color c2, float t) {
		Color c2Intermediate;

		// the interpolation mode is fixed at 14
		if (LINEAR) {
			toLinearRgb(c1);
			// Neither c1 nor c2 may be scratchColor: c1 would be overwritten by c2's copy here,
			// and c2 would be left converted. Copying keeps the caller's c2 unchanged.
			c2Intermediate = scratchColor;
			c2Intermediate.set(c2);
			toLinearRgb(c2Intermediate);
		} else {
			c2Intermediate = c2;
		}

		switch (MODE_ORDINAL) {
			case 0:
			case 1:
				c1.r += (c2Intermediate.r - c1.r) * t;
				c1.g += (c2Intermediate.g - c1.g) * t;
				c1.b += (c2Intermediate.b - c1.b) * t;
				break;
			case 2:
			case 3:
				rgbToHsl(c1.r, c1.g, c1.b, true, scratch1);
				rgbToHsl(c2Intermediate.r, c2Intermediate.g, c2Intermediate.b, true, scratch2);
				interpolateHueArrays(scratch1, scratch2, t, true);
				chromaHueToRgb(c1, scratch1[0], scratch1[1], scratch1[2], true);
				break;
			case 4:
			case 5:
				rgbToHsl(c1.r, c1.g, c1.b, false, scratch1);
				rgbToHsl(c2Intermediate.r, c2Intermediate.g, c2Intermediate.b, false, scratch2);
				interpolateHueArrays(scratch1, scratch2, t, false);
				chromaHueToRgb(c1, scratch1[0], scratch1[1], scratch1[2], false);
				break;
			case 6:
			case 7:
				c1.toHsv(scratch1);
				c2Intermediate.toHsv(scratch2);
				interpolateHueArrays(scratch1, scratch2, t, true);
				c1.fromHsv(scratch1);
				break;
			case 8:
			case 9:
				xyzToLab(c1.r, c1.g, c1.b, scratch1);
				xyzToLab(c2Intermediate.r, c2Intermediate.g, c2Intermediate.b, scratch2);
				for (int i = 0; i < 3; i++) {
					scratch1[i] += (scratch2[i] - scratch1[i]) * t;
				}
				labToLinearRgb(c1, scratch1[0], scratch1[1], scratch1[2]);
				break;
			case 10:
			case 11:
				rgbToLch(c1, scratch1);
				rgbToLch(c2Intermediate, scratch2);
				float h1, h2;
				h1 = scratch1[2];
				h2 = scratch2[2];
				// Near grey, hue carries little meaning, so a color with chroma below this bound
				// takes the other's hue and only lightness and chroma blend.
				if (scratch1[1] < 0.31365767f) {
					h1 = h2;
				} else if (scratch2[1] < 0.31365767f) {
					h2 = h1;
				} else if (h1 - h2 > 180) {
					h2 += 360;
				} else if (h2 - h1 > 180) {
					h1 += 360;
				}
				scratch1[0] += (scratch2[0] - scratch1[0]) * t;
				scratch1[1] += (scratch2[1] - scratch1[1]) * t;
				scratch1[2] = h1 + (h2 - h1) * t;
				float radians = scratch1[2] *  0.017453292519943295769236907684886f;
				labToLinearRgb(c1, scratch1[0], MathUtils.cos(radians) * scratch1[1], MathUtils.sin(radians) * scratch1[1]);
				break;
			case 12:
			case 13:
				rgbToLmsCompressed(c1, scratch1);
				rgbToLmsCompressed(c2Intermediate, scratch2);
				for (int i = 0; i < 3; i++) { scratch1[i] += (scratch2[i] - scratch1[i]) * t; }
				// Expansion comes only after blending, so the interpolation runs on the compressed
				// values.
				float l =  signedPowerExpand(scratch1[0]);
				float m =  signedPowerExpand(scratch1[1]);
				float s =  signedPowerExpand(scratch1[2]);
				c1.r = 5.432622f * l - 4.6791f * m + 0.246257f * s;
				c1.g = -1.10517f * l + 2.311198f * m - 0.20588f * s;
				c1.b = 0.028104f * l - 0.19466f * m + 1.166325f * s;
				if (c1.r < 0) c1.r = 0; else if (c1.r > 1) c1.r = 1;
				if (c1.g < 0) c1.g = 0; else if (c1.g > 1) c1.g = 1;
				if (c1.b < 0) c1.b = 0; else if (c1.b > 1) c1.b = 1;
				break;
			case 14:
			case 15:
				rgbToOpponent(c1, scratch1);
				rgbToOpponent(c2Intermediate, scratch2);
				for (int i = 0; i < 3; i++) { scratch1[i] += (scratch2[i] - scratch1[i]) * t; }
				// These rows reverse rgbToOpponent's mixing. For x, the a coefficient is 0.4 +
				// 0.097569 * 4.455 + 0.205226 * 0.8056 ≈ 1 and the b coefficient ≈ 0, so x, y and
				// z are the compressed values again.
				float x = scratch1[0] + 0.097569f * scratch1[1] + 0.205226f * scratch1[2];
				x =  signedPowerExpand(x);
				float y = scratch1[0] - 0.11388f * scratch1[1] + 0.133217f * scratch1[2];
				y =  signedPowerExpand(y);
				float z = scratch1[0] + 0.032615f * scratch1[1] - 0.67689f * scratch1[2];
				z =  signedPowerExpand(z);
				c1.r = 5.432622f * x - 4.6791f * y + 0.246257f * z;
				c1.g = -1.10517f * x + 2.311198f * y - 0.20588f * z;
				c1.b = 0.028104f * x - 0.19466f * y + 1.166325f * z;
				if (c1.r < 0) c1.r = 0; else if (c1.r > 1) c1.r = 1;
				if (c1.g < 0) c1.g = 0; else if (c1.g > 1) c1.g = 1;
				if (c1.b < 0) c1.b = 0; else if (c1.b > 1) c1.b = 1;
				break;
			default:
				break;
		}

		// Undoes the conversion at the start; without it c1 would stay in linear RGB whenever
		// e_2.e(14) holds.
		if (LINEAR) {
			c1.r = linearToSrgb(c1.r);
			c1.g = linearToSrgb(c1.g);
			c1.b = linearToSrgb(c1.b);
		}
	}

	/**
	 * Blends two hue arrays. This method: <br>
	 * Takes the other color's hue if one color is nearly unsaturated, and in HSL mode the other
	 * color's saturation if one color has zero lightness.<br>
	 * Corrects the start and end values for proper interpolation around the circle. <br>
	 * Assumes c1 is the color at the beginning of the range, and c2 is the color at the end
	 * of the range. <br>
	 * Linearly interpolates between the two hues using the given ratio. <br>
	 * The value of c1 is overwritten with the result.
	 */
	public static void interpolateHueArrays(float[] c1, float[] c2, float t, boolean discardUnsaturatedForHsl) {
		float v1 = c1[0];
		float v2 = c2[0];
		float s1 = c1[1];
		float s2 = c2[1];
		float l1 = c1[2];
		float l2 = c2[2];

		// An almost unsaturated color takes the other's hue, so fading from grey does not sweep
		// through unrelated hues.
		if (s1 < 0.0035294117f) { v1 = v2; } // < 0.9/255
		else if (s2 < 0.0035294117f) { v2 = v1; }
		else if (v1 - v2 > 180) { v2 += 360; }
		else if (v2 - v1 > 180) { v1 += 360; }

		if (discardUnsaturatedForHsl) {
			// Zero lightness makes HSL saturation meaningless, so the other color's saturation is
			// used.
			if (l1 == 0) { s1 = s2; }
			else if (l2 == 0) { s2 = s1; }
		}
		float range = v2 - v1;
		// The remainder folds the +360 shift back: v1 = 350, v2 = 370, t = 0.5 gives 360 % 360 =
		// 0.
		c1[0] = (v1 + range * t) % 360;
		c1[1] = s1 + (s2 - s1) * t;

		c1[2] = l1 + (l2 - l1) * t;
	}
	
	public static float signedPowerExpand(float val) {
		return val >= 0 ? (float)Math.pow(val, 2.3256) : -(float)Math.pow(-val, 2.3256);
	}
	
	/**
	 * Hue is in degrees [0, 360), and 0 for greys where c is 0. With isStandard false, array[1]
	 * holds chroma, as chromaHueToRgb expects with hsl false.
	 */
	public static void rgbToHsl (float r, float g, float b, boolean isStandard, float[] array) {
		float max = Math.max(Math.max(r, g), b);
		float min = Math.min(Math.min(r, g), b);
		float c = max - min;

		if (c == 0) {
			array[0] = 0f;
		} else if (max == r) {
			// The +360 wraps negative results: r = 1, g = 0, b = 0.5 gives -30 + 360 = 330.
			array[0] = ((g - b) * 60 / c + 360) % 360;
		} else if (max == g) {
			array[0] = (b - r) * 60 / c + 120;
		} else {
			array[0] = (r - g) * 60 / c + 240;
		}

		// l is max + min, twice the lightness, in [0, 2] for inputs in [0, 1]; it is halved only
		// when stored.
		float l = (max + min);
		if (isStandard) {
			float lMinus1 = Math.abs(l - 1);
			// Black and near-white get saturation 0, because 1 - |l - 1| nears 0 there and the
			// division would blow up.
			if (l == 0 || l > 1.9921569f) {
				array[1] = 0;
			} else {
				array[1] = c / (1 - lMinus1);
			}
		} else {
			array[1] =  c;
		}
		array[2] = l / 2;
	}
	
	public static void rgbToOpponent(Color color, float[] out) {
		float a = signedPowerCompress(color.r * 0.313921f + color.g * 0.639468f + color.b * 0.0465970f);
		float b = signedPowerCompress(color.r * 0.151693f + color.g * 0.748209f + color.b * 0.1000044f);
		float c = signedPowerCompress(color.r * 0.0177530f + color.g * 0.109468f + color.b * 0.872969f);
		out[0] = 0.4f * a + 0.4f * b + 0.2f * c;
		out[1] = 4.455f  * a - 4.851f * b + 0.396f * c;
		out[2] = 0.8056f * a + 0.3572f  * b - 1.1628f * c;
	}

	/**
	 * The arguments are mixed into X, Y, Z before companding; interpolate passes RGB channels. A
	 * mixed Y of 1 gives L = 100.
	 */
	public static void xyzToLab(float x, float y, float z, float[] out) {
		float fx = labCompand(0.412391f * x + 0.357584f * y + 0.180481f * z);
		float fy = labCompand(0.212639f * x + 0.715169f * y + 0.0721920f * z);
		float fz = labCompand(0.0193310f * x + 0.119195f * y + 0.950532f * z);
		out[0] = 116f * fy - 16f;
		out[1] = 500f * (fx - fy);
		out[2] = 200f * (fy - fz);
	}
	
	public static void rgbToLch(Color rgb, float[] out) {
		xyzToLab(rgb.r, rgb.g, rgb.b, out);
		float labA = out[1];
		float labB = out[2];
		out[1] = (float) Math.sqrt(labB * labB + labA * labA);
		float ax = Math.abs(labB);
		float ay = Math.abs(labA);
		boolean swap = ax > ay;
		// Dividing the smaller magnitude by the larger keeps the ratio in [0, 1], the range the
		// polynomial covers; swapped results are mirrored about π/2.
		float a = swap ? ay / ax : ax / ay;
		
		// polynomial approximation of atan for ratios in [0, 1]
		a = (((0.141499f * a - 0.343315f) * a - 0.016224f) * a + 1.003839f) * a - 0.000158f;
		
		a = swap ? (float)(Math.PI / 2) - a : a;
		if (labA < 0) a = (float)Math.PI - a;
		
		// The angle spans [0, π] here; copySign takes labB's sign, so hue runs from -180 to 180
		// degrees.
		out[2] = Math.copySign(a, labB) * 57.295776f;
	}
	
	public static void rgbToLmsCompressed(Color rgb, float[] out) {
		out[0] = 0.313921f * rgb.r + 0.639468f * rgb.g + 0.0465970f * rgb.b;
		out[1] = 0.151693f * rgb.r + 0.748209f * rgb.g + 0.1000044f * rgb.b;
		out[2] = 0.0177530f * rgb.r + 0.109468f * rgb.g + 0.872969f * rgb.b;
		out[0] = signedPowerCompress(out[0]);
		out[1] = signedPowerCompress(out[1]);
		out[2] = signedPowerCompress(out[2]);
	}
}
