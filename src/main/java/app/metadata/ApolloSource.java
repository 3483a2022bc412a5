/*
 * Intent source whose state comes from a boolean "playing" extra. A playing intent yields the
 * track read with the inherited default keys; any other intent yields null, not IdleState.
 */
package app.metadata;

import com.tordevan.audioglowfs.R;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import meta.TrackMetaData;

public final class ApolloSource extends IntentSource {

    public ApolloSource(String[] actions) {
        super("Apollo", R.string.mdSource_Apollo, false, actions);
    }

    @Nullable
    @Override
    public final PlaybackState resolveState(@Nullable String action, @NonNull Intent intent,
                                             @NonNull Context context) {
        // A missing extra defaults to true, so an intent without it is treated as playing.
        boolean isPlaying = intent.getBooleanExtra("playing", true);
        if (isPlaying) {
            TrackMetaData metaData = readMetaData(intent);
            return new PlaybackState.PlayingState(metaData);
        }
        return null;
    }
}
