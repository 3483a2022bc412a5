/*
 * Supplies the Random held in its RandomStorage on each call, and throws if the storage yields
 * null.
 */
package util.random;

import java.util.Random;

import s5.Intrinsics;

public final class ThreadLocalRandomSource extends RandomSource {
    public final RandomStorage implStorage = new RandomStorage();

    @Override
    public final Random random() {
        Object random = implStorage.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return (Random) random;
    }
}
