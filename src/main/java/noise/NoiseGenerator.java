/*
 * The same size and seed always give the same table, so the noise repeats exactly from run to run.
 * Both table reads wrap, so the noise loops every size / frequency time units. Size must be at
 * least 1, because floorMod by zero throws.
 */
package noise;

import java.util.Random;

/**
 * Smooth 1-D value noise: a table of random values in [0, 1) made from the seed, read at
 * time * frequency and eased between neighbouring entries, so the result stays in [0, 1).
 */
public final class NoiseGenerator {
    private final float[] values;

    public NoiseGenerator(int size, long seed) {
        Random random = new Random(seed);
        this.values = new float[size];
        for (int i = 0; i < size; i++) {
            this.values[i] = random.nextFloat();
        }
    }

    public float sample(float time, float frequency) {
        float x = time * frequency;
        // Math.floor instead of a cast, so a negative x also lands on the entry below it.
        int index = (int) Math.floor(x);
        float t = x - index;
        // Smoothstep: t 0.5 stays 0.5, while t 0.25 becomes 0.156, flattening the curve near each
        // entry.
        t = t * t * (3f - 2f * t);
        float current = values[Math.floorMod(index, values.length)];
        return current + (values[Math.floorMod(index + 1, values.length)] - current) * t;
    }
}
