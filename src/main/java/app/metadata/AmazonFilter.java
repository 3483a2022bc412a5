package app.metadata;

import android.content.Intent;

import r5.l_2;

public final class AmazonFilter extends s5.j_2 implements l_2 {
    public static final AmazonFilter INSTANCE = new AmazonFilter();

    public AmazonFilter() {
        super(1);
    }

    @Override
    public final Object q(Object o) {
        // Idle for any state except 3. A missing state reads as -1 and is not idle.
        Intent intent = (Intent) o;
        int playState = intent.getIntExtra("playstate", -1);
        return playState != -1 && playState != 3;
    }
}
