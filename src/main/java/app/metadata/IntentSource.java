/*
 * Base source that turns player broadcast intents into PlaybackState values. Each instance holds
 * the actions it listens for, and addActions copies them into a shared IntentFilter unless a
 * subclass supplies its own filter through createIntentFilter. resolveState maps a received intent
 * to a playing track, the idle state or null. readMetaData reads artist, album and title through
 * key getters that subclasses override. FilteredSource separates metadata actions from play-state
 * actions, while GuardedSource runs one idle test on every intent.
 */
package app.metadata;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import meta.TrackMetaData;

public class IntentSource implements PlayerSource {
    public final String sourceName;
    @StringRes
    public final int nameRes;
    /**
     * Kept as the array passed in; XiiaLiveSource indexes into it directly.
     */
    public final String[] intentActions;
    /**
     * Copied as the fourth argument into every TrackMetaData that readMetaData builds.
     */
    public final boolean playingFlag;

    public IntentSource(String sourceName, @StringRes int nameRes, boolean playingFlag, String... intentActions) {
        this.sourceName = sourceName;
        this.nameRes = nameRes;
        this.playingFlag = playingFlag;
        this.intentActions = intentActions;
    }

    @NonNull
    @Override
    public final String getSourceName() {
        return sourceName;
    }

    @Override
    public boolean isScrobbler() {
        // Base default; LastFmSource, ScrobbleDroidSource and SimpleLastFmScrobblerSource return
        // true.
        return false;
    }

    @Override
    public final int getNameRes() {
        return nameRes;
    }

    @Override
    public int getSummaryRes() {
        // 0 means no summary; GuardedSource returns its own value instead.
        return 0;
    }

    /**
     * Adds every action of this source to a filter that other sources may also fill; an empty
     * actions array adds nothing.
     */
    public void addActions(@NonNull IntentFilter intentFilter) {
        for (String action : intentActions) {
            intentFilter.addAction(action);
        }
    }

    @Nullable
    public IntentFilter createIntentFilter() {
        // null means the source has no filter of its own; XiiaLiveSource returns one and empties
        // addActions instead.
        return null;
    }

    public String getArtistKey() {
        return "artist";
    }

    public String getAlbumKey() {
        return "album";
    }

    /**
     * The default title key is "track"; DSubSource and SubSonicSource use "title", and
     * WalkmanSource uses "TRACK".
     */
    public String getTitleKey() {
        return "track";
    }

    /**
     * Default implementation, no equality check so that all intents with plain metadata are
     * accepted.
     *
     * @return Always returns [PlaybackState.PlayingState].
     */
    @Nullable
    public PlaybackState resolveState(@Nullable String action, @NonNull Intent intent,
                                      @SuppressWarnings("unused") @NonNull Context context) {
        TrackMetaData metaData = readMetaData(intent);
        return new PlaybackState.PlayingState(metaData);
    }

    @NonNull
    public final TrackMetaData readMetaData(@NonNull Intent intent) {
        // Each missing extra becomes an empty string, so TrackMetaData never receives null; e.g.
        // an intent with only artist "A" gives ("A", "", "", playingFlag).
        String artist = intent.getStringExtra(getArtistKey());
        if (artist == null) artist = "";
        String album = intent.getStringExtra(getAlbumKey());
        if (album == null) album = "";
        String track = intent.getStringExtra(getTitleKey());
        if (track == null) track = "";
        return new TrackMetaData(artist, album, track, playingFlag);
    }

    /**
     * Source with one metadata action and one play-state action, told apart in resolveState by
     * comparing the received action.
     */
    public static class FilteredSource extends IntentSource {

        public final String metaChangedAction;
        public final String playStateAction;
        /**
         * Returns true when a play-state intent means idle.
         */
        @NonNull
        public final Function1<? super Intent, Boolean> filter;

        public FilteredSource(String sourceName, @StringRes int nameRes, boolean playingFlag,
                              String metaChangedAction, String playStateAction,
                              @NonNull Function1<? super Intent,Boolean> filter) {
            // Both actions go to the base as intentActions, so addActions registers both.
            super(sourceName, nameRes, playingFlag, metaChangedAction, playStateAction);
            this.metaChangedAction = metaChangedAction;
            this.playStateAction = playStateAction;
            this.filter = filter;
        }

        /**
         * Metadata intents give the playing track; play state intents give the idle state when
         * the filter matches them.
         */
        @Nullable
        @Override
        public final PlaybackState resolveState(@Nullable String action, @NonNull Intent intent,
                                                @NonNull Context context) {
            // Intrinsics.areEqual is null-safe, so a null action matches neither non-null action
            // and the method returns null.
            if (Intrinsics.areEqual(action, metaChangedAction)) {
                TrackMetaData metaData = readMetaData(intent);
                return new PlaybackState.PlayingState(metaData);
            }
            // The filter runs only on play-state intents; a play-state intent that fails it yields
            // null.
            if (Intrinsics.areEqual(action, playStateAction) && filter.invoke(intent)) {
                return PlaybackState.IdleState.INSTANCE;
            }
            return null;
        }
    }

    /**
     * Source where one filter decides idle for every action; playingFlag is fixed to true.
     */
    public static class GuardedSource extends IntentSource {

        @NonNull
        public final Function1<? super Intent, Boolean> filter;
        /**
         * May be 0 for no summary, as the registry passes for several players.
         */
        @StringRes
        public final int summaryRes;

        public GuardedSource(String sourceName, @StringRes int nameRes, @StringRes int summRes,
                             @NonNull Function1<? super Intent, Boolean> filter, String... actions) {
            // Arrays.copyOf gives the base its own array, so later changes to the caller's array
            // do not change the registered actions.
            super(sourceName, nameRes, true, Arrays.copyOf(actions, actions.length));
            this.filter = filter;
            this.summaryRes = summRes;
        }

        @Override
        public final int getSummaryRes() {
            return summaryRes;
        }

        /**
         * Any intent matching the filter gives the idle state, every other one the playing track.
         */
        @Nullable
        @Override
        public final PlaybackState resolveState(@Nullable String action, @NonNull Intent intent,
                                                @NonNull Context context) {
            // The filter runs before any metadata is read, so an idle intent never yields a
            // PlayingState, even when it carries track extras.
            if (filter.invoke(intent)) {
                return PlaybackState.IdleState.INSTANCE;
            }
            TrackMetaData metaData = readMetaData(intent);
            return new PlaybackState.PlayingState(metaData);
        }
    }
}
