package app.metadata;

import android.content.Intent;

import r5.l_2;

public final class ScrobbleDroidFilter extends s5.j_2 implements l_2 {
    public static final ScrobbleDroidFilter INSTANCE = new ScrobbleDroidFilter();

    public ScrobbleDroidFilter() {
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
