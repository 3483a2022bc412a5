/*
 * Exercises AndroidMetaDataProvider against broadcasts sent through the application. The setup
 * enables some sources in the default preferences, attaches a MetaDataRecorder, starts collecting
 * the preference-change flow in the provider's scope and registers receivers. Each test sends
 * intents, idles the main looper so the receivers run, and reads the recorder's tracks and idle
 * count. The last test also waits across threads for the provider to react to a changed setting.
 */
package app.metadata;

import static app.util.MainThread.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import kotlinx.coroutines.flow.FlowKt;

@RunWith(RobolectricTestRunner.class)
public class AndroidMetaDataProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MetaDataRecorder listener = new MetaDataRecorder();
    private AndroidMetaDataProvider provider;

    @Before
    public void enableSources() {
        // Walkman, Poweramp, HTC and Simple Last.fm on; Samsung and media sessions off
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.tordevan.evtarel.metadata.source.Walkman", true)
                .putBoolean("com.tordevan.evtarel.metadata.source.Poweramp", true)
                .putBoolean("com.tordevan.evtarel.metadata.source.HTCMusic", true)
                .putBoolean("com.tordevan.evtarel.metadata.source.MediaSession", false).commit();
        // as ControlsFragment starts it
        provider = new AndroidMetaDataProvider(app);
        provider.listener = listener;
        // Collecting this flow in the provider's own scope is what lets a later settings change
        // re-register receivers, and what stop() cancels.
        FlowKt.launchIn(provider.getSharedPreferencesChangeFlow(), provider.getScope());
        provider.registerReceivers();
        // Lets the collection start and the registrations settle before any test sends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        // Receivers run on the main looper, so the idle below is needed before asserting.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enabledPlayersReachTheListenerAndDisabledOnesDoNot() {
        // This source's extras come as a nested Bundle under "track", with the title under
        // "title".
        Bundle track = new Bundle();
        track.putString("artist", "Nina Simone");
        track.putString("title", "Sinnerman");
        send(new Intent("com.maxmpz.audioplayer.TRACK_CHANGED").putExtra("track", track));
        assertEquals("Nina Simone", listener.last().artist);
        assertEquals("Sinnerman", listener.last().track);

        // This source uses upper-case extra keys.
        send(new Intent("com.sonyericsson.metadatacleanup.intent.action.METADATA_CHANGED")
                .putExtra("ARTIST", "Can").putExtra("TRACK", "Vitamin C"));
        assertEquals("Can", listener.last().artist);
        assertEquals("Vitamin C", listener.last().track);

        send(new Intent("com.sec.android.app.music.metachanged")
                .putExtra("artist", "Muse").putExtra("track", "Uprising"));
        // That source was never enabled, so the count stays at the two earlier tracks.
        assertEquals(2, listener.tracks.size());
    }

    @Test
    public void playStateExtrasDecideBetweenTrackAndIdle() {
        // A play-state broadcast with isplaying false reports idle, not a track.
        send(new Intent("com.htc.music.playstatechanged").putExtra("isplaying", false));
        assertEquals(1, listener.idle);
        send(new Intent("com.htc.music.metachanged").putExtra("artist", "Air").putExtra("track", "Alpha"));
        assertEquals("Alpha", listener.last().track);
        // a scrobbler, on by default: state 2 is a pause, 5 is no state at all
        send(new Intent("com.adam.aslfms.notify.playstatechanged").putExtra("state", 2));
        send(new Intent("com.adam.aslfms.notify.playstatechanged").putExtra("state", 5));
        // Of the two state broadcasts, only the pause counted, taking idle from 1 to 2, and
        // neither added a track.
        assertEquals(2, listener.idle);
        assertEquals(1, listener.tracks.size());
    }

    @Test
    public void aStoppedProviderHearsNoMorePlayers() {
        // After stop() the receivers no longer reach the listener.
        provider.stop();
        send(new Intent("com.htc.music.metachanged").putExtra("artist", "Air").putExtra("track", "Alpha"));
        assertEquals(0, listener.tracks.size());
        // and its watch on the settings ends
        provider.getJob().getChildren().iterator().forEachRemaining(watch -> assertTrue(watch.isCancelled()));
    }

    @Test
    public void aSourceTurnedOnLaterIsHeardAfterTheSettingChanges() throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the provider's watch on the settings starts across threads
        await(() -> !((Map<?, ?>) ReflectionHelpers.getField(prefs, "mListeners")).isEmpty());
        Intent amazon = new Intent("com.amazon.mp3.metachanged").putExtra("artist", "Low").putExtra("track", "Lies");
        // A source left off in the setup.
        prefs.edit().putBoolean("com.tordevan.evtarel.metadata.source.AmazonMusic", true).commit();
        // it waits half a second for further changes before it registers again
        await(() -> shadowOf(app).hasReceiverForIntent(amazon));
        send(amazon);
        // Once registered, the new source's broadcast arrives like any other.
        assertEquals("Lies", listener.last().track);
    }
}
