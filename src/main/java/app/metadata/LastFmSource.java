/*
 * Plain IntentSource with the default keys and state handling that reports itself as a scrobbler.
 */
package app.metadata;

import com.tordevan.audioglowfs.R;

public final class LastFmSource extends IntentSource {

    public LastFmSource(String[] actions) {
        super("LastFm", R.string.mdSource_LastFm, false, actions);
    }

    @Override
    public final boolean isScrobbler() {
        return true;
    }

}
