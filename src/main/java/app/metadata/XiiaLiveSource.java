/*
 * GuardedSource using XiiaLiveFilter that skips the shared filter and builds its own IntentFilter
 * carrying three categories.
 */
package app.metadata;

import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.tordevan.audioglowfs.R;

public final class XiiaLiveSource extends IntentSource.GuardedSource {

    public XiiaLiveSource(String[] actions) {
        super("XiiaLive", R.string.mdSource_XiiaLive, 0, XiiaLiveFilter.INSTANCE, actions);
    }

    // Registered through createIntentFilter() instead, which also needs the categories.
    @Override
    public final void addActions(@NonNull IntentFilter intentFilter) {
    }

    @NonNull
    @Override
    public final IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Only the first action is added, so the actions array must not be empty; the registry's
        // second action is not registered through this filter.
        filter.addAction(intentActions[0]);
        filter.addCategory("com.vblast.xiialive.category.FREE");
        filter.addCategory("com.vblast.xiialive.category.BETA");
        filter.addCategory("com.vblast.xiialive.category.PRO");

        return filter;
    }
}
