/*
 * Idle test for DSubSource's play-state intents, keyed on the string "state" extra; the result is
 * boxed as a Boolean so FilteredSource can call it through Function1.
 */
package app.metadata;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DSubFilter extends Lambda implements Function1 {
    public static final DSubFilter INSTANCE = new DSubFilter();

    public DSubFilter() {
        super(1);
    }

    // Only a stopped or completed playback counts as idle.
    @Override
    public final Object invoke(Object o) {
        Intent intent = (Intent) o;
        String stateExtra = intent.getStringExtra("state");
        // A missing extra counts as not idle, so FilteredSource returns null for that intent.
        if (stateExtra == null) {
            return false;
        }
        // Matching is case-sensitive, so "STOP" or any unknown value falls to the default branch
        // and gives false.
        switch (stateExtra) {
            case "play":
            case "pause":
                return false;
            case "stop":
            case "complete":
                return true;
            default:
                return false;
        }
    }
}
