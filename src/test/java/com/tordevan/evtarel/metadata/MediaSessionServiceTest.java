/*
 * Robolectric tests of AndroidMetaDataProvider reading a player's media session through
 * MediaSessionService and reporting to a MetaDataRecorder. playerSession() creates the service,
 * registers the provider twice, adds a session to the shadow MediaSessionManager and sends it a
 * paused state and track metadata. setState() sends a playback state and drains the main looper,
 * so the provider's callbacks have run when it returns. The tests check that a track reaches the
 * listener while playing and an idle call while paused, that an already playing session is read at
 * once, and that no session is read with the MediaSession source setting off.
 */
package com.tordevan.evtarel.metadata;

import static app.util.MainThread.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.metadata.AndroidMetaDataProvider;
import app.metadata.MetaDataRecorder;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;

@RunWith(RobolectricTestRunner.class)
public class MediaSessionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each track the provider reports, plus a count of idle calls.
     */
    private final MetaDataRecorder listener = new MetaDataRecorder();
    private AndroidMetaDataProvider provider;

    /** A player's session, seen by the service that the system binds once access is granted. */
    private ShadowMediaController playerSession() {
        // The service is created before the provider registers, as the system would bind it first.
        Robolectric.buildService(MediaSessionService.class).create();
        provider = new AndroidMetaDataProvider(app);
        provider.listener = listener;
        provider.registerReceivers();
        // again, as after a source setting changed
        provider.registerReceivers();
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        // Adding the controller to the session manager makes this session an active one the
        // service can see.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        ShadowMediaController session = shadowOf(controller);
        // the service's state outlives it: start from a paused player
        setState(session, PlaybackState.STATE_PAUSED);
        // The recorder is cleared of whatever the paused state produced, so each test counts from
        // zero.
        listener.tracks.clear();
        listener.idle = 0;
        session.executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Portishead")
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Roads")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Dummy").build());
        return session;
    }

    private static void setState(ShadowMediaController session, int state) {
        // Position 0 at normal speed 1; only the state matters to the provider.
        session.executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(state, 0, 1f).build());
        // The provider's work is posted to the main thread, so idling here runs it before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionTrackReachesTheListenerPlayingAndPaused() {
        ShadowMediaController session = playerSession();
        setState(session, PlaybackState.STATE_PLAYING);
        assertEquals(1, listener.tracks.size());
        assertEquals("Portishead", listener.last().artist);
        assertEquals("Roads", listener.last().track);
        setState(session, PlaybackState.STATE_PAUSED);
        // Pausing reports idle once, not a further track.
        assertEquals(1, listener.idle);
    }

    @Test
    public void aSessionPlayingBeforeTheServiceStartsIsReadAtOnce() {
        MediaController controller = new MediaController(app, new MediaSession(app, "earlier").getSessionToken());
        ShadowMediaController session = shadowOf(controller);
        // setMetadata and setPlaybackState only store values without firing callbacks, so the
        // track can reach the listener only by the session being read when the provider starts.
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Low")
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Lies")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Hey What").build());
        session.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        Robolectric.buildService(MediaSessionService.class).create();
        provider = new AndroidMetaDataProvider(app);
        provider.listener = listener;
        provider.registerReceivers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lies", listener.last().track);
    }

    @Test
    public void turningTheSessionSourceOffStopsItsTracks() throws InterruptedException {
        ShadowMediaController session = playerSession();
        // as ControlsFragment starts it: the provider follows the source settings
        FlowKt.launchIn(provider.getSharedPreferencesChangeFlow(), provider.getScope());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Waits until the flow has put a listener on the preferences; a commit made before that
        // would go unseen.
        await(() -> !((Map<?, ?>) ReflectionHelpers.getField(prefs, "mListeners")).isEmpty());
        prefs.edit().putBoolean("com.tordevan.evtarel.metadata.source.MediaSession", false).commit();
        // it waits half a second for further changes, then registers again
        await(() -> ((Job) ReflectionHelpers.getField(provider, "sessionJob")).isCancelled());
        // With the session job cancelled, playing no longer delivers a track.
        setState(session, PlaybackState.STATE_PLAYING);
        assertTrue(listener.tracks.isEmpty());
    }

    @Test
    public void withoutNotificationAccessNothingIsRead() {
        // The source is off before the provider registers, so neither tracks nor idle calls are
        // delivered.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.tordevan.evtarel.metadata.source.MediaSession", false).commit();
        ShadowMediaController session = playerSession();
        setState(session, PlaybackState.STATE_PLAYING);
        setState(session, PlaybackState.STATE_PAUSED);
        assertTrue(listener.tracks.isEmpty());
        assertEquals(0, listener.idle);
    }
}
