/*
 * GuardedSource wired to ScrobbleDroidFilter, with its own summary string, that reports itself as
 * a scrobbler; every non-idle intent yields the track read with the default keys.
 */
package app.metadata;

import com.tordevan.audioglowfs.R;

public final class ScrobbleDroidSource extends IntentSource.GuardedSource {

    public ScrobbleDroidSource(String[] actions) {
        super("ScrobbleDroid", R.string.mdSource_ScrobbleDroid,
                R.string.summ_mdSource_ScrobbleDroid, ScrobbleDroidFilter.INSTANCE,
                actions);
    }

    @Override
    public final boolean isScrobbler() {
        return true;
    }
}
