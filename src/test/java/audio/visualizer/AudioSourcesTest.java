/*
 * Tests AudioDelegator end to end with a generated tone. The microphone preference chooses a
 * microphone or playback source, startCapture starts it, and the tests poll the delegator's
 * spectrum and silence flag while capture threads and the main looper run. setUp resumes the host
 * lifecycle and tearDown destroys it, which is what releases the sources. Further tests check the
 * random no-audio visualizer, the nearest-frequency band lookup and the beat detector's peak.
 */
package audio.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.preference.PreferenceManager;

import app.LifecycleHost;
import audio.FrequencyMonitor;
import audio.RandomVisualizer;

import com.badlogic.gdx.Gdx;
import com.tordevan.audioglowfs.R;

import device.GeneratedSignal;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioSourcesTest {
    /** Level 5 reads FFT bin 16 + 5 * 31 = 171 of 1024 at 44.1 kHz. */
    private static final float LEVEL_5_HERTZ = 171 * 44100f / 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /** Plays the libGDX listener's part: the lifecycle that the delegator follows. */
    private final LifecycleHost host = new LifecycleHost() {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    };
    private final float[] levels = new float[16];
    private AudioDelegator delegator;

    @Before
    public void setUp() {
        // Gdx.app is given a Mockito mock for the code under test to call; tearDown sets it back
        // to null.
        Gdx.app = Mockito.mock(com.badlogic.gdx.Application.class);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((LifecycleRegistry) host.getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
        // A static signal setting read by the device capture: half amplitude at the level-5
        // frequency.
        GeneratedSignal.frequency = LEVEL_5_HERTZ;
        GeneratedSignal.amplitude = 0.5f;
    }

    @After
    public void tearDown() {
        ((LifecycleRegistry) host.getLifecycle()).setCurrentState(Lifecycle.State.DESTROYED);
        Gdx.app = null;
    }

    /** Chooses the source, then starts as the controls do once the permission is granted. */
    private void start(boolean microphone) {
        // commit writes the value synchronously, so the delegator reads the chosen source when it
        // is constructed.
        prefs.edit().putBoolean(app.getString(R.string.key_use_microphone), microphone).commit();
        delegator = new AudioDelegator(app, host);
        delegator.startCapture();
    }

    /** Lets the sources capture (the microphone on its thread, the output mix on the main looper). */
    private boolean captureUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 150 rounds of a 10 ms sleep plus 25 ms of looper time. The condition's last value
        // is returned so the caller can assert with its own message.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        return done.getAsBoolean();
    }

    private boolean level5Leads() {
        // Band 5 must reach 0.5, and every other band must stay at or below a quarter of it; with
        // band 5 at 0.8, for example, the others may reach 0.2.
        if (!delegator.fillSpectrum(levels) || levels[5] < 0.5f) return false;
        for (int i = 0; i < levels.length; i++) {
            if (i != 5 && levels[i] > levels[5] / 4) return false;
        }
        return true;
    }

    private void assertToneThenSilence() throws InterruptedException {
        boolean toneLeads = captureUntil(this::level5Leads);
        assertTrue(Arrays.toString(levels), toneLeads);
        // the silence flag follows the bands a moment later, outside the source's lock
        assertTrue(captureUntil(() -> !delegator.isBeat()));
        // A zero amplitude silences the tone, after which isBeat must read true and every band
        // must be exactly 0.
        GeneratedSignal.amplitude = 0f;
        assertTrue(captureUntil(delegator::isBeat));
        delegator.fillSpectrum(levels);
        assertTrue(Arrays.toString(levels), Arrays.equals(new float[16], levels));
    }

    @Test
    public void microphoneToneRaisesItsBandAndSilenceReadsSilent() throws InterruptedException {
        start(true);
        assertTrue(delegator.currentSource instanceof MicrophoneAudioSource);
        assertToneThenSilence();
    }

    @Test
    public void playbackReadsTheOutputMixTheSameWay() throws InterruptedException {
        start(false);
        assertTrue(delegator.currentSource instanceof PlaybackAudioSource);
        assertToneThenSilence();
    }

    @Test
    public void settingSwitchesSourceAndDestroyReleasesBoth() {
        start(true);
        // The analyzer is cast to its concrete type; captureJob is set while microphone capture
        // runs.
        MicrophoneAudioDataSource microphone = (MicrophoneAudioDataSource) delegator.currentSource.analyzer;
        assertNotNull(microphone.captureJob);
        // Changing the preference switches currentSource straight away, with no further
        // startCapture call, and clears the microphone job.
        prefs.edit().putBoolean(app.getString(R.string.key_use_microphone), false).commit();
        assertTrue(delegator.currentSource instanceof PlaybackAudioSource);
        PlaybackAudioDataSource playback = (PlaybackAudioDataSource) delegator.currentSource.analyzer;
        assertNotNull(playback.getVisualizer());
        assertNull(microphone.captureJob);

        ((LifecycleRegistry) host.getLifecycle()).setCurrentState(Lifecycle.State.DESTROYED);
        // Destroying the lifecycle releases both sources and removes every observer, so a later
        // preference change leaves currentSource as it was.
        assertNull(playback.getVisualizer());
        assertNull(microphone.fftConfig);
        assertEquals(0, ((LifecycleRegistry) host.getLifecycle()).getObserverCount());
        AudioSourceBase current = delegator.currentSource;
        prefs.edit().putBoolean(app.getString(R.string.key_use_microphone), true).commit();
        assertSame(current, delegator.currentSource);
    }

    @Test
    public void noAudioModeStillMovesTheLevels() {
        RandomVisualizer random = new RandomVisualizer();
        float[] before = new float[16];
        random.update(0.1f);
        random.fillSpectrum(before);
        float levelBefore = random.getLevel();
        random.update(0.1f);
        random.fillSpectrum(levels);
        assertFalse(Arrays.equals(before, levels));
        assertNotEquals(levelBefore, random.getLevel(), 0f);
        assertFalse(random.isBeat());
        // a beat: the highest band's pattern plays on the third of the bar's four beats only
        random.decayTimer = -1f;
        random.time = 1.1f;
        assertTrue(random.sample(5000f) >= 0.65f);
        random.time = 0.1f;
        assertEquals(0f, random.sample(5000f), 0f);
    }

    @Test
    public void bandsAnswerTheNearestFrequencyAndBeatsStandOutFromTheirRunningMean() {
        AudioSourceBase source = new AudioSourceBase(app, new MicrophoneAudioDataSource());
        // Band values are stored as float bits. 4900 Hz is nearest 5000 (100 away), giving 3; 1200
        // Hz is nearest 1000 (200 away), giving 2.
        source.analyzer.frequencies = new float[]{100f, 1000f, 5000f};
        source.analyzer.bandBits = new AtomicIntegerArray(new int[]{
                Float.floatToIntBits(1f), Float.floatToIntBits(2f), Float.floatToIntBits(3f)});
        assertEquals(3f, source.sample(4900f), 0f);
        assertEquals(2f, source.sample(1200f), 0f);

        FrequencyMonitor.BeatDetector detector = new FrequencyMonitor.BeatDetector(2, 0.1f, 0);
        // Steady levels of 0.5 with one 0.9 in between: the peak keeps the 0.9, and the following
        // 0.5 does not lower it.
        for (float level : new float[]{0.5f, 0.5f, 0.5f, 0.9f, 0.5f}) detector.update(level);
        assertEquals(0.9f, detector.peakLevel, 0f);
    }
}
