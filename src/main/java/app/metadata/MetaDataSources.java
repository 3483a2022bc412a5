/*
 * Non-instantiable holder of one PlayerSource constant: an anonymous implementation with the
 * source name MediaSession, a string resource for its name, the scrobbler flag set and 0 as its
 * summary resource.
 */
package app.metadata;

import com.tordevan.audioglowfs.R;

/**
 * The metadata source that is no player broadcast: the media sessions that
 * com.tordevan.evtarel.metadata.MediaSessionService reads once notification access is granted.
 */
public final class MetaDataSources {
    private MetaDataSources() {
    }

    // On by default, like the scrobblers, so the settings offer notification access.
    public static final PlayerSource NOTIFICATION_LISTENER = new PlayerSource() {
        @Override
        public String getSourceName() {
            return "MediaSession";
        }

        @Override
        public boolean isScrobbler() {
            return true;
        }

        @Override
        public int getNameRes() {
            return R.string.mdSource_mediaSession;
        }

        @Override
        public int getSummaryRes() {
            // Android never assigns 0 as a resource id, so no summary string exists to load.
            return 0;
        }
    };
}
