/*
 * Defines an abstract random-number source with four generator methods and two shared instances.
 * SOURCE is taken from RuntimeSupport.current when the class loads. DEFAULT forwards every call to
 * SOURCE.
 */
package util.random;

import java.io.Serializable;

import o5.RuntimeSupport;

public abstract class RandomGenerator {
    /**
     * DEFAULT is built before SOURCE is assigned; this works because its methods read SOURCE at
     * call time rather than at construction.
     */
    public static final SharedRandom DEFAULT = new SharedRandom(0);
    public static final RandomGenerator SOURCE = RuntimeSupport.current.defaultRandom();

    public abstract boolean nextBoolean2();

    public abstract float nextFloat2();

    public abstract int nextInt2();

    public abstract long nextLong2();

    public static final class SharedRandom extends RandomGenerator implements Serializable {
        /**
         * The int argument is ignored, and the instance holds no state of its own.
         */
        public SharedRandom(int i) {}

        @Override
        public final boolean nextBoolean2() {
            return SOURCE.nextBoolean2();
        }

        @Override
        public final float nextFloat2() {
            return SOURCE.nextFloat2();
        }

        @Override
        public final int nextInt2() {
            return SOURCE.nextInt2();
        }

        @Override
        public final long nextLong2() {
            return SOURCE.nextLong2();
        }
    }
}
