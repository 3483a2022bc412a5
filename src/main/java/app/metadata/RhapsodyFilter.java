package app.metadata;

import android.content.Intent;

import r5.l_2;

public final class RhapsodyFilter extends s5.j_2 implements l_2 {
    public static final RhapsodyFilter INSTANCE = new RhapsodyFilter();

    public RhapsodyFilter() {
        super(1);
    }

    /**
     * Idle only for integer state 3. A missing state reads as -1 and is not idle.
     */
    @Override
    public final Object q(Object o) {
        Intent intent = (Intent) o;
        return intent.getIntExtra("state", -1) == 3;
    }
}
