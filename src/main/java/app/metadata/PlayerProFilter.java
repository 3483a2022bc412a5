package app.metadata;

import android.content.Intent;

import r5.l_2;

public final class PlayerProFilter extends s5.j_2 implements l_2 {
    public static final PlayerProFilter INSTANCE = new PlayerProFilter();

    public PlayerProFilter() {
        super(1);
    }

    /**
     * Idle only when "playing" is present and false. A missing extra counts as playing.
     */
    @Override
    public final Object q(Object o) {
        Intent intent = (Intent) o;
        return !intent.getBooleanExtra("playing", true);
    }
}
