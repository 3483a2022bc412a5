/*
 * Idle test for the Rhapsody FilteredSource: true only when the integer "state" extra equals 3; a
 * missing extra reads as -1 and gives false.
 */
package app.metadata;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RhapsodyFilter extends Lambda implements Function1 {
    public static final RhapsodyFilter INSTANCE = new RhapsodyFilter();

    public RhapsodyFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        Intent intent = (Intent) o;
        return intent.getIntExtra("state", -1) == 3;
    }
}
