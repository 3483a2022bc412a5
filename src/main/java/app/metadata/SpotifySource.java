/*
 * Source that receives only play-state actions and, while playing, takes the track from the latest
 * sticky metadata broadcast instead of the received intent. An intent that is not playing gives
 * IdleState; a playing intent with no sticky broadcast available gives null.
 */
package app.metadata;

import com.tordevan.audioglowfs.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import meta.TrackMetaData;

public final class SpotifySource extends IntentSource {

    public SpotifySource(String[] actions) {
        super("Spotify", R.string.mdSource_Spotify, true, actions);
    }

    /**
     * Special case, reads metadata from different Intent which must be accessed by sticky
     * broadcast.
     */
    @Nullable
    @Override
    public final PlaybackState resolveState(@Nullable String action, @NonNull Intent intent,
                                             @NonNull Context context) {
        // A missing extra defaults to true, so the intent is treated as playing.
        boolean isPlaying = intent.getBooleanExtra("playing", true);
        PlaybackState newPlaybackState;
        if (isPlaying) {
            // registerReceiver with a null receiver registers nothing and only returns the current
            // sticky intent matching the filter, or null if there is none.
            Intent metaChangedIntent = context.registerReceiver(null, new IntentFilter("com.spotify.mobile.android.metadatachanged"));
            TrackMetaData trackMetaData = null;
            if (metaChangedIntent != null) {
                // The keys are read directly here, not through getArtistKey and the other key
                // getters.
                String artist = metaChangedIntent.getStringExtra("artist");
                if (artist == null) artist = "";
                String album = metaChangedIntent.getStringExtra("album");
                if (album == null) album = "";
                String track = metaChangedIntent.getStringExtra("track");
                if (track == null) track = "";

                // The fourth argument is fixed to true here rather than taken from playingFlag.
                trackMetaData = new TrackMetaData(artist, album, track, true);
            }

            newPlaybackState = trackMetaData != null ?
                    new PlaybackState.PlayingState(trackMetaData) : null;
        } else {
            newPlaybackState = PlaybackState.IdleState.INSTANCE;
        }
        return newPlaybackState;
    }
}
