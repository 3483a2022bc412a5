/*
 * Idle test for SubSonicSource's play-state intents, keyed on the string "state" extra and boxed
 * as a Boolean for FilteredSource.
 */
package app.metadata;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SubSonicFilter extends Lambda implements Function1 {
    public static final SubSonicFilter INSTANCE = new SubSonicFilter();

    public SubSonicFilter() {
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
        // Matching is case-sensitive, so "Stop" or any unknown value reaches the default branch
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
