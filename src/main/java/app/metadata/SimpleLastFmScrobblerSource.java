/*
 * Scrobbler source whose state comes from the integer "state" extra: 0 and 1 give the track via
 * readMetaData, 2 and 3 give IdleState, and any other value gives null.
 */
package app.metadata;

import com.tordevan.audioglowfs.R;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import meta.TrackMetaData;

public final class SimpleLastFmScrobblerSource extends IntentSource {

    public SimpleLastFmScrobblerSource(String[] actions) {
        super("SimpleLastFmScrobbler", R.string.mdSource_SimpleLastFmScrobbler, true, actions);
    }

    @Override
    public final boolean isScrobbler() {
        return true;
    }

    @Nullable
    @Override
    public final PlaybackState resolveState(@Nullable String action, @NonNull Intent intent,
                                      @NonNull Context context) {
        // A missing extra defaults to 0, so an intent without it is treated like state 0 and its
        // track is read.
        int state = intent.getIntExtra("state", 0);
        PlaybackState playbackState;
        switch (state) {
            case 0:
            case 1:
                TrackMetaData metaData = readMetaData(intent);
                playbackState = new PlaybackState.PlayingState(metaData);
                break;
            case 2:
            case 3:
                playbackState = PlaybackState.IdleState.INSTANCE;
                break;
            // Unknown values, e.g. 4 or -1, return null rather than a playing or idle state.
            default: playbackState = null;
        }
        return playbackState;
    }
}
