/*
 * Implements all four generator methods by delegating to a java.util.Random, which is fetched from
 * the subclass's random() on every call.
 */
package util.random;

import java.util.Random;

public abstract class RandomSource extends RandomGenerator {
    public abstract Random random();

    @Override
    public final boolean nextBoolean2() {
        return random().nextBoolean();
    }

    @Override
    public final float nextFloat2() {
        return random().nextFloat();
    }

    @Override
    public final int nextInt2() {
        return random().nextInt();
    }

    @Override
    public final long nextLong2() {
        return random().nextLong();
    }
}
