package app.metadata;

import android.content.Intent;

import r5.l_2;

public final class HtcFilter extends s5.j_2 implements l_2 {
    public static final HtcFilter INSTANCE = new HtcFilter();

    public HtcFilter() {
        super(1);
    }

    /**
     * Idle only when "isplaying" is present and false. A missing extra counts as playing.
     */
    @Override
    public final Object q(Object o) {
        Intent intent = (Intent) o;
        return !intent.getBooleanExtra("isplaying", true);
    }
}
