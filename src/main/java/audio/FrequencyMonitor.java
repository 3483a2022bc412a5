/*
 * Turns a spectrum of magnitudes into per-band beat peaks. configure reads the length of
 * magnitudes to derive the FFT size, picks one bin per band on a quadratic curve and builds a
 * BeatDetector for each band plus an overall one. Each later updateBands call feeds the current
 * magnitudes to those detectors and publishes their peak levels as float bits in atomic integers.
 * Capture and its lifecycle are left to subclasses through the abstract methods.
 */
package audio;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.WindowedMean;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class FrequencyMonitor {
    public float[] frequencies = new float[0];

    public BeatDetector overall = new BeatDetector(1, 0.0F, 6, 0);
    public final AtomicInteger overallBits = new AtomicInteger(0);
    /**
     * Each band's peakLevel as raw float bits, index for index with bands; read it back with
     * Float.intBitsToFloat.
     */
    public AtomicIntegerArray bandBits = new AtomicIntegerArray(0);
    public BeatDetector[] bands = new BeatDetector[0];
    public float[] magnitudes = new float[0];

    public abstract void pause();

    public abstract void release();

    public abstract void onBeatEnd();

    public abstract void startCapture();

    public void flush() {
    }

    public final void configure(int sampleRate, float sensitivity, int bandCount) {
        float[] spectrum = this.magnitudes;
        // magnitudes is treated as fftSize/2+1 bins, so it needs at least 2 entries before this
        // runs, or targetBandCount goes negative and the array allocation throws; 513 bins give
        // fftSize 1024 and at most 511 bands.
        int fftSize = 2 * (spectrum.length - 1);
        int maxBands = spectrum.length - 2;
        int targetBandCount = Math.min(bandCount, maxBands);
        // Detector window length in frames: at 44100 Hz, 0.001*44100*0.05 = 2.205 rounds to 2.
        int q = (int) (float) Math.rint(0.001F * sampleRate * 0.05F);
        this.frequencies = new float[targetBandCount];
        BeatDetector[] newBands = new BeatDetector[targetBandCount];
        for (int i = 0; i < targetBandCount; i++) {
            float position = (float) i / (float) targetBandCount;
            // Squaring the position crowds bands toward low bins, and the min keeps b within
            // 1..length-2. With 513 bins and 16 bands, i = 4 gives 0.0625*511 = 31.94, rounded to
            // 32, so b = 33, about 1.421 kHz at 44100 Hz.
            int b = 1 + Math.min(this.magnitudes.length - 3, (int) Math.rint((float) Math.pow(position, 2.0) * ((float) maxBands)));
            this.frequencies[i] = b * (float) sampleRate / 1000.0F / fftSize;
            newBands[i] = new BeatDetector(q, sensitivity, b);
        }

        this.bands = newBands;
        // Flag 2 sets band index -1 and keeps sensitivity as the threshold; updateBands feeds this
        // detector bin 0 whatever its index.
        this.overall = new BeatDetector(q, sensitivity, 2, 0);
        this.bandBits = new AtomicIntegerArray(targetBandCount);

        String str = "Monitored frequencies are ";
        float[] freqs = frequencies;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < freqs.length; i++) {
            if (i > 0) text.append(", ");
            text.append(freqs[i]);
        }

        Application logger = Gdx.app;
        if (logger.getLogLevel() < Application.LOG_DEBUG) return;
        logger.debug(this.getClass().getSimpleName(), str + text);
    }

    public final void updateBands() {
        for (int i = 0, count = this.bands.length; i < count; ++i) {
            BeatDetector detector = this.bands[i];
            detector.update(this.magnitudes[detector.bandIndex]);
            this.bandBits.set(i, Float.floatToIntBits(detector.peakLevel));
        }
        BeatDetector detector = this.overall;
        detector.update(this.magnitudes[0]);
        this.overallBits.set(Float.floatToIntBits(detector.peakLevel));
    }

    public volatile boolean enabled = true;

    public final Object lock = new Object();

    public static final class BeatDetector {
        public final int holdFrames;
        public final int bandIndex;
        public float peakLevel;
        public int framesSinceBeat;
        public float beatStartTime;
        public final float threshold;
        public boolean beating;
        public final WindowedMean history;

        public BeatDetector(int delay, float threshold, int bandIndex) {
            this.holdFrames = delay;
            this.bandIndex = bandIndex;
            this.threshold = threshold;
            this.history = new WindowedMean(this.holdFrames);
        }

        public BeatDetector(int delay, float threshold, int defaults, int marker) {
            this(delay, (defaults & 4) != 0 ? 0.5F : threshold, (defaults & 2) != 0 ? -1 : 0);
        }

        /**
         * The new value joins the history before the comparison. A beat starts when the value
         * beats the window mean by more than threshold, and beatStartTime then tracks the latest
         * such value. When a later value is no longer above and is below that tracked value, the
         * tracked value becomes peakLevel. That peak holds for holdFrames quiet frames and is
         * cleared on the next one.
         */
        public final void update(float value) {
            history.addValue(value);
            if (this.beating) {
                if (value - history.getMean() > this.threshold) {
                    this.beatStartTime = value;
                } else if (value < this.beatStartTime) {
                    // Example: threshold 0.1, values 0.5 and 0.6 above the mean, then 0.3:
                    // peakLevel becomes 0.6, and with holdFrames 2 it stays through two quiet
                    // frames and drops to 0 on the third.
                    this.peakLevel = this.beatStartTime;
                    this.framesSinceBeat = 0;
                    this.beating = false;
                } else {
                    // A value that is neither above threshold nor below the tracked value ends the
                    // beat without a peak.
                    this.beating = false;
                }
            } else if (value - history.getMean() > this.threshold) {
                this.beating = true;
                this.beatStartTime = value;
            } else if (this.peakLevel == 0.0F) {
                return;
            } else {
                ++this.framesSinceBeat;
                if (this.framesSinceBeat <= this.holdFrames) {
                    return;
                }
                peakLevel = 0.0f;
            }
        }
    }

}
