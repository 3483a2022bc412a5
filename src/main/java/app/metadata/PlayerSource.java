package app.metadata;

/**
 * Names a metadata origin and says whether it is a scrobbler.
 */
public interface PlayerSource {

    String getSourceName();

    boolean isScrobbler();
}
