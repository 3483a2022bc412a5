/*
 * Idle test for the PlayerPro GuardedSource: true only when the boolean "playing" extra is present
 * and false; without that extra the intent counts as playing.
 */
package app.metadata;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PlayerProFilter extends Lambda implements Function1 {
    public static final PlayerProFilter INSTANCE = new PlayerProFilter();

    public PlayerProFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        Intent intent = (Intent) o;
        return !intent.getBooleanExtra("playing", true);
    }
}
