/*
 * Callbacks for a provider to call; only onMetaData carries data, a TrackMetaData.
 */
package meta;

/**
 * Receives what the metadata provider learns: a playing track, or that the player went idle.
 */
public interface MetaDataListener {
    void onMetaData(TrackMetaData metaData);

    void onMetaCleared();

    void onIdle();
}
