/*
 * Tests MusicPlayerControls on a plain FragmentActivity host. setMode stores the control mode and
 * pauses and resumes the host so the controls pick it up. Each call is then checked by the media
 * key events the AudioManager shadow recorded or by the broadcasts the application sent. Both
 * lists accumulate over a test, so later counts include the earlier calls.
 */
package app.playback.controls;

import static app.util.MainThread.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.tordevan.audioglowfs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerControlsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // the fragment that hosts the controls
    private final ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final MusicPlayerControls controls = new MusicPlayerControls(app, host.get());

    /** The setting as the user leaves it; the controls read it when their screen comes back. */
    private void setMode(String mode) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_control_mode), mode).commit();
        host.pause().resume();
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    private Intent lastBroadcast() {
        return broadcasts().get(broadcasts().size() - 1);
    }

    @Test
    public void theControlModeSettingPicksTheRoute() throws InterruptedException {
        // With no mode stored, the controls dispatch through AudioManager: a down and an up event,
        // two in all.
        controls.next();
        List<KeyEvent> keys = shadowOf(app.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents();
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(1).getKeyCode());

        setMode("headset_legacy");
        controls.previous();
        // In this mode the pair goes out as two media-button broadcasts, the last being the up
        // event.
        assertEquals(2, broadcasts().size());
        assertEquals(Intent.ACTION_MEDIA_BUTTON, lastBroadcast().getAction());
        KeyEvent up = lastBroadcast().getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.ACTION_UP, up.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, up.getKeyCode());

        setMode("xbox");
        controls.togglePlayPause();
        // Toggling alternates between the play and pause actions; four broadcasts have now been
        // sent.
        assertEquals("com.microsoft.xboxmusic.dal.playback.PLAY", lastBroadcast().getAction());
        controls.togglePlayPause();
        assertEquals("com.microsoft.xboxmusic.dal.playback.PAUSE", lastBroadcast().getAction());

        PackageInfo poweramp = new PackageInfo();
        poweramp.packageName = "com.maxmpz.audioplayer";
        // The package must be installed for this mode to send its command.
        shadowOf(app.getPackageManager()).installPackage(poweramp);
        setMode("poweramp");
        controls.next();
        // The command goes out asynchronously; the fifth broadcast is this one, after two in the
        // legacy mode and two from the toggles.
        await(() -> broadcasts().size() == 5);
        assertEquals("com.maxmpz.audioplayer.API_COMMAND", lastBroadcast().getAction());
        // Addressed to the installed package, not to every receiver.
        assertEquals("com.maxmpz.audioplayer", lastBroadcast().getPackage());
        assertEquals(4, lastBroadcast().getIntExtra("cmd", 0));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(2, keys.size());
    }

    @Test
    public void aPowerampCommandWithoutPowerampShowsItsToast() throws InterruptedException {
        // Nothing is installed in this test, so the command shows the toast and sends no
        // broadcast.
        setMode("poweramp");
        controls.togglePlayPause();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.poweramp_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, broadcasts().size());
    }
}
