/*
 * Polls a condition, idling the Robolectric main looper and then sleeping 10 ms between checks,
 * for at most 1000 rounds; when the rounds run out it returns silently, so the caller must check
 * the condition again.
 */
package app.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while coroutines on other threads finish. */
public final class MainThread {
    private MainThread() {
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
