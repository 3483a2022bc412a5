/*
 * Holds two precomputed log10 normalization factors, about 0.590 and 0.475.
 */
package audio.visualizer;

public final class AudioScaling {
	public static final float maxScaleFactor = 1.333F / (float) Math.log10((float) Math.sqrt(127F * 256F) + 1.0F);
	public static final float byteScaleFactor = 1.0F / (float) Math.log10(127F);
}
