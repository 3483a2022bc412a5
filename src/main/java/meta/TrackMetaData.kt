/*
 * As a data class, two tracks are equal when all four fields match, so Empty equals any other
 * blank, invalid instance.
 */
package meta

/**
 * A track as a player reports it: artist, album (release) and title. Empty stands for no track.
 */
data class TrackMetaData(
        @JvmField val artist: String,
        @JvmField val album: String,
        @JvmField val track: String,
        @JvmField val isValid: Boolean
) {
    companion object {
        @JvmField
        val Empty = TrackMetaData("", "", "", false)
    }
}
