/*
 * Source that reads track data from a Bundle extra named "track" rather than from top-level
 * extras, so the key getters and readMetaData are not used here.
 */
package app.metadata;

import com.tordevan.audioglowfs.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import meta.TrackMetaData;

public final class PowerampSource extends IntentSource {

    public PowerampSource(String[] actions) {
        super("Poweramp", R.string.mdSource_Poweramp, true, actions);
    }

    @Nullable
    @Override
    public final PlaybackState resolveState(@Nullable String action, @NonNull Intent intent,
                                      @NonNull Context context) {
        Bundle track = intent.getBundleExtra("track");
        // Without the bundle, null is returned, never IdleState.
        if (track == null) return null;

        // Missing strings become empty, e.g. a bundle holding only a title gives ("", "", title).
        String artist = track.getString("artist");
        if (artist == null) artist = "";
        String album = track.getString("album");
        if (album == null) album = "";
        String title = track.getString("title");
        if (title == null) title = "";

        // The fourth TrackMetaData argument is fixed to false here; the playingFlag field does not
        // reach this path.
        TrackMetaData metaData = new TrackMetaData(artist, album, title, false);
        return new PlaybackState.PlayingState(metaData);
    }
}
