/*
 * FilteredSource that takes the first string as its metadata action and the second as its
 * play-state action, and uses DSubFilter as its idle test.
 */
package app.metadata;

import androidx.annotation.NonNull;

import com.tordevan.audioglowfs.R;

public final class DSubSource extends IntentSource.FilteredSource {
    public DSubSource() {
        super("DSub", R.string.mdSource_DSub, false,
                "net.sourceforge.subsonic.androidapp.EVENT_META_CHANGED",
                "net.sourceforge.subsonic.androidapp.EVENT_PLAYSTATE_CHANGED",
                DSubFilter.INSTANCE);
    }

    @NonNull
    @Override
    public final String getTitleKey() {
        // Replaces the default "track" key, so readMetaData takes the track name from the "title"
        // extra.
        return "title";
    }
}
