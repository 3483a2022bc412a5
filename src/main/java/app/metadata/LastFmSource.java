package app.metadata;

/**
 * A scrobbler that reads the default keys, with tracks carrying playingFlag false.
 */
public final class LastFmSource extends IntentSource {

    public LastFmSource(String[] actions) {
        super("LastFm", false, actions);
    }

    @Override
    public final boolean isScrobbler() {
        return true;
    }

}
