package device;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import org.jtransforms.fft.FloatFFT_1D;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in output mix for android.media.audiofx.Visualizer: it plays GeneratedSignal, hands out
 * its 8-bit waveform and FFT in the platform's layout and scale, and while enabled delivers a
 * capture to the listener on the main looper at the maximum capture rate.
 */
@Implements(Visualizer.class)
public class ShadowOutputMix extends ShadowVisualizer {
    private static final int CAPTURE_SIZE_MAX = 1024;
    private static final int CAPTURE_RATE_MILLIHERTZ = 20000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long position;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            triggerDataCapture();
            handler.postDelayed(this, 1000000L / CAPTURE_RATE_MILLIHERTZ);
        }
    };

    public ShadowOutputMix() {
        setSource(new VisualizerSource() {
            @Override
            public int getSamplingRate() {
                return GeneratedSignal.SAMPLE_RATE * 1000;
            }

            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (128 + Math.round(GeneratedSignal.sample(position++) * 127));
                }
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                // The platform transforms the 8-bit samples and scales by 1/n: a full-scale tone's
                // bin holds about 64.
                float[] transform = new float[fft.length];
                for (int i = 0; i < fft.length; i++) {
                    transform[i] = Math.round(GeneratedSignal.sample(position++) * 127);
                }
                new FloatFFT_1D(fft.length).realForward(transform);
                for (int i = 0; i < fft.length; i++) {
                    fft[i] = (byte) Math.max(-128, Math.min(127, Math.round(transform[i] / fft.length)));
                }
                return Visualizer.SUCCESS;
            }
        });
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, CAPTURE_SIZE_MAX};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return CAPTURE_RATE_MILLIHERTZ;
    }

    @Override
    @Implementation
    protected int native_setEnabled(boolean enabled) {
        handler.removeCallbacks(capture);
        if (enabled) {
            // Captures come every 50 ms (1000000 / 20000) at the maximum rate, whatever rate the
            // listener asked for, unlike the platform, which uses the requested rate.
            handler.postDelayed(capture, 1000000L / CAPTURE_RATE_MILLIHERTZ);
        }
        return super.native_setEnabled(enabled);
    }

    @Override
    @Implementation
    protected void native_release() {
        handler.removeCallbacks(capture);
        super.native_release();
    }
}
