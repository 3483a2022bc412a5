/*
 * IntentSource with the default state handling whose uppercase keys make readMetaData read the
 * artist from "ARTIST", the album from "ALBUM_NAME" and the title from "TRACK"; extra keys are
 * case-sensitive.
 */
package app.metadata;

import com.tordevan.audioglowfs.R;

import androidx.annotation.NonNull;

public final class WalkmanSource extends IntentSource {

    public WalkmanSource(String[] actions) {
        super("Walkman", R.string.mdSource_Walkman, false, actions);
    }

    @NonNull
    @Override
    public final String getArtistKey() {
        return "ARTIST";
    }

    @NonNull
    @Override
    public final String getAlbumKey() {
        return "ALBUM_NAME";
    }

    @NonNull
    @Override
    public final String getTitleKey() {
        return "TRACK";
    }
}
