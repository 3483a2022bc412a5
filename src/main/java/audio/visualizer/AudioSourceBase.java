/*
 * Wraps a FrequencyMonitor and exposes its analysis through the Visualizer calls, taking the
 * monitor's lock whenever it reads magnitudes or band peaks. Level averaging, nearest-band
 * sampling and spectrum resampling are computed here. Start, stop, release, flush and capture are
 * passed to the monitor, with capture gated on the RECORD_AUDIO permission.
 */
package audio.visualizer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.util.Logger;
import audio.FrequencyMonitor;
import audio.Visualizer;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public class AudioSourceBase implements Visualizer
{
	public final FrequencyMonitor analyzer;
	public final Context context;

	public AudioSourceBase(Context context, FrequencyMonitor analyzer) {
		super();
		Intrinsics.checkNotNullParameter(context, "context");
		this.analyzer = analyzer;
		Float.intBitsToFloat(analyzer.overallBits.get());
		this.context = context;
	}

	@Override
	public void start() {
		this.analyzer.onBeatEnd();
	}

	@Override
	public void stop() {
		this.analyzer.pause();
	}

	@Override
	public void release() {
		this.analyzer.release();
	}

	@Override
	public float getLevel() {
		// Averages only the first third of the bins: with 511 microphone bins that is
		// magnitudes[0..169], and an empty array gives 0/0, which is NaN.
		FrequencyMonitor frequencyAnalyzer = this.analyzer;
		int binCount = frequencyAnalyzer.magnitudes.length / 3;
		float totalMagnitude = 0.0f;

		synchronized (frequencyAnalyzer.lock) {
			for (int i = 0; i < binCount; i++) {
				totalMagnitude += this.analyzer.magnitudes[i];
			}

			Unit unit = Unit.INSTANCE;
		}

		return totalMagnitude / binCount;
	}

	@Override
	public boolean isBeat() {
		return this.analyzer.enabled;
	}

	@Override
	public void update(float deltaTime) {
	}

	@Override
	public void reset() {
		synchronized (this.analyzer.lock) {
			FrequencyMonitor.BeatDetector[] beatDetectors = this.analyzer.bands;
			for (final FrequencyMonitor.BeatDetector beatDetector : beatDetectors) {
				beatDetector.peakLevel = 0;
			}
			Unit unit = Unit.INSTANCE;
		}
	}

	@Override
	public float sample(float frequency) {
		FrequencyMonitor frequencyAnalyzer = this.analyzer;
		if (frequencyAnalyzer.bandBits.length() == 0) {
			return 0.0f;
		}
		int count = frequencyAnalyzer.frequencies.length;
		int index = 0;
		// The last band below the target, as the frequencies rise.
		for (int i = 0; i < count; i++) {
			if (frequencyAnalyzer.frequencies[i] < frequency) {
				index = i;
			}
		}
		// Moves one band up when the next frequency is closer: with frequencies 100, 200, 400 and
		// a target of 350, the scan stops at 200, then 400 wins because 50 < 150. A target at or
		// below every frequency keeps index 0.
		if (index < this.analyzer.frequencies.length - 1 &&
				 Math.abs(this.analyzer.frequencies[index] - frequency) >
				 Math.abs(this.analyzer.frequencies[index + 1] - frequency)) {
			++index;
		}
		// Band values are held as int bit patterns and decoded here.
		return Float.intBitsToFloat(this.analyzer.bandBits.get(index));
	}

	@Override
	public void flush() {
		this.analyzer.flush();
	}

	@Override
	public boolean fillSpectrum(float[] output) {
		Intrinsics.checkNotNullParameter(output, "output");
		synchronized (this.analyzer.lock) {
			if ((analyzer.magnitudes.length == 0)) {
				return false;
			}
			// Picks one bin from the middle of each stride: 511 magnitudes into 64 slots gives
			// binScale 510 / 64 = 7, so output[i] = magnitudes[3 + 7i]. The output array must be
			// non-empty, since its length is the divisor.
			final int binScale = (analyzer.magnitudes.length - 1) / output.length;

			for (int i = 0, length = output.length; i < length; i++) {
				output[i] = binScale / 2 + i * binScale < analyzer.magnitudes.length ? analyzer.magnitudes[binScale / 2 + i * binScale] : 0f;
			}

			Unit unit = Unit.INSTANCE;
			return true;
		}
	}


	public final void startCapture() {
		// Without the permission the call only logs and returns, leaving the monitor idle.
		if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			Logger.warn("Cannot start Visualizer without RECORD_AUDIO permission.");
		}
		else {
			this.analyzer.startCapture();
		}
	}
}
