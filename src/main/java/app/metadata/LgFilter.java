package app.metadata;

import android.content.Intent;

import r5.l_2;

public final class LgFilter extends s5.j_2 implements l_2 {
    public static final LgFilter INSTANCE = new LgFilter();

    public LgFilter() {
        super(1);
    }

    /**
     * Idle only when "playstate" is present and false. A missing extra counts as playing.
     */
    @Override
    public final Object q(Object o) {
        Intent intent = (Intent) o;
        return !intent.getBooleanExtra("playstate", true);
    }
}
