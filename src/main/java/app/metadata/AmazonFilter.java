/*
 * Idle test for a play-state intent: true only when the integer "playstate" extra is present and
 * is not 3; e.g. 2 gives true, while 3 or a missing extra gives false.
 */
package app.metadata;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AmazonFilter extends Lambda implements Function1 {
    public static final AmazonFilter INSTANCE = new AmazonFilter();

    public AmazonFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        Intent intent = (Intent) o;
        int playState = intent.getIntExtra("playstate", -1);
        return playState != -1 && playState != 3;
    }
}
