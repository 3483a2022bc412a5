/*
 * Both methods return nothing, so whatever a provider learns reaches its listener instead.
 */
package meta;

/**
 * A source of now-playing metadata; its listener is set by whoever shows the metadata.
 */
public interface MetaDataProvider {
    void update();

    void stop();
}
