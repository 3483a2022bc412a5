/*
 * FilteredSource that takes the first string as its metadata action and the second as its
 * play-state action, with SubSonicFilter deciding idle.
 */
package app.metadata;

import androidx.annotation.NonNull;

import com.tordevan.audioglowfs.R;

public final class SubSonicSource extends IntentSource.FilteredSource {

    public SubSonicSource() {
        super("SubSonic", R.string.mdSource_SubSonic, false,
                "net.sourceforge.subsonic.androidapp.EVENT_META_CHANGED",
                "net.sourceforge.subsonic.androidapp.EVENT_PLAYSTATE_CHANGED",
                SubSonicFilter.INSTANCE);
    }

    @NonNull
    @Override
    public final String getTitleKey() {
        // Overrides the default "track" key, so readMetaData takes the track name from the "title"
        // extra.
        return "title";
    }
}
