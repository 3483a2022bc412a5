/*
 * Selects between a microphone source and a playback source from a stored boolean preference and
 * forwards each visualizer call to whichever is current. Both sources are built lazily, so only
 * the chosen one exists until the preference first flips. A preference change releases the old
 * source and, if startCapture has run and release has not since, starts capture on the new one.
 * isCapturing is the shared flag that carries that state across switches.
 */
package audio.visualizer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.PreferenceManager;

import app.LifecycleHost;
import audio.Visualizer;

import com.tordevan.evtarel.audio.AudioDelegator$onDestroyObserver$1;
import com.tordevan.audioglowfs.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class AudioDelegator implements Visualizer, SharedPreferences.OnSharedPreferenceChangeListener {
	public final Context context;
	public final SharedPreferences preferences;
	public final LifecycleOwner lifecycleOwner;

	/**
	 * Set by startCapture and cleared by release; decides whether a source swapped in by a
	 * preference change starts capturing.
	 */
	public boolean isCapturing;
	public AudioSourceBase currentSource;
	public final Lazy microphoneSource;
	public final Lazy playbackSource;

	public AudioDelegator(Context context, LifecycleHost lifecycleOwner) {
		super();
		this.context = context;
		this.lifecycleOwner = lifecycleOwner;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

		// Each Lazy builds its source once and then returns the same instance, so switching back
		// reuses a source that was released earlier.
		this.playbackSource = LazyKt.lazy(new PlaybackSourceFactory(this));
		this.microphoneSource = LazyKt.lazy(new MicrophoneSourceFactory(this));

		final AudioDelegator$onDestroyObserver$1 onDestroyObserver = new AudioDelegator$onDestroyObserver$1(this);

		final String microphonePreferredKey = this.context.getString(R.string.key_use_microphone);

		// The preference defaults to true, so with no stored value the microphone source is built
		// here and the playback source stays unbuilt.
		this.currentSource = this.preferences
				.getBoolean(microphonePreferredKey, true)
				 ? (MicrophoneAudioSource) microphoneSource.getValue()
				 : (PlaybackAudioSource) playbackSource.getValue();

		lifecycleOwner.getLifecycle().addObserver(onDestroyObserver);
		this.preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void start() {
		this.currentSource.start();
	}

	@Override
	public void stop() {
		this.currentSource.stop();
	}

	@Override
	public void release() {
		this.isCapturing = false;
		this.currentSource.release();
	}

	@Override
	public float getLevel() {
		return this.currentSource.getLevel();
	}

	@Override
	public boolean isBeat() {
		return this.currentSource.analyzer.enabled;
	}

	@Override
	public void update(float deltaTime) {
		this.currentSource.update(deltaTime);
	}

	@Override
	public void reset() {
		this.currentSource.reset();
	}

	@Override
	public float sample(float frequency) {
		return this.currentSource.sample(frequency);
	}

	@Override
	public void flush() {}

	@Override
	public boolean fillSpectrum(float[] output) {
		Intrinsics.checkNotNullParameter(output, "output");
		return this.currentSource.fillSpectrum(output);
	}

	public final void startCapture() {
		this.isCapturing = true;
		this.currentSource.startCapture();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
		Intrinsics.checkNotNullParameter(key, "key");
		final String microphonePreferredKey = context.getString(R.string.key_use_microphone);

		final AudioSourceBase newSource = preferences.getBoolean(microphonePreferredKey, true)
				? (MicrophoneAudioSource) microphoneSource.getValue()
				: (PlaybackAudioSource) playbackSource.getValue();

		// Any preference key triggers this method, so the comparison keeps unrelated changes from
		// releasing the active source; equality here means the same lazily built instance.
		if (!Intrinsics.areEqual(newSource, currentSource)) {
			// The old source is released before the swap, which for the microphone source cancels
			// its capture job.
			currentSource.release();
			currentSource = newSource;
			if (isCapturing) {
				currentSource.startCapture();
			}
		}
	}
}
