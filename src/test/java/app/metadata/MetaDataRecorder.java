/*
 * Collects every onMetaData call in order in tracks, counts onIdle calls and ignores clears;
 * last() throws when nothing has been recorded.
 */
package app.metadata;

import java.util.ArrayList;
import java.util.List;

import meta.MetaDataListener;
import meta.TrackMetaData;

/** Records what a provider tells its listener. */
public final class MetaDataRecorder implements MetaDataListener {
    public final List<TrackMetaData> tracks = new ArrayList<>();
    public int idle;

    @Override
    public void onMetaData(TrackMetaData metaData) {
        tracks.add(metaData);
    }

    @Override
    public void onMetaCleared() {
    }

    @Override
    public void onIdle() {
        idle++;
    }

    public TrackMetaData last() {
        return tracks.get(tracks.size() - 1);
    }
}
