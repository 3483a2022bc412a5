/*
 * Pairs the shared AudioSourceBase behavior with a new microphone-backed
 * MicrophoneAudioDataSource, created once per source instance.
 */
package audio.visualizer;

import android.content.Context;

import audio.FrequencyMonitor;

import kotlin.jvm.internal.Intrinsics;

public final class MicrophoneAudioSource extends AudioSourceBase {
	public MicrophoneAudioSource(Context context) {
		super(context, (FrequencyMonitor) new MicrophoneAudioDataSource());

		Intrinsics.checkNotNullParameter(context, "context");
	}
}
