/*
 * Idle test for a GuardedSource: true only when the boolean "isplaying" extra is present and
 * false; a missing extra defaults to true, which means playing.
 */
package app.metadata;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HtcFilter extends Lambda implements Function1 {
    public static final HtcFilter INSTANCE = new HtcFilter();

    public HtcFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        Intent intent = (Intent) o;
        return !intent.getBooleanExtra("isplaying", true);
    }
}
