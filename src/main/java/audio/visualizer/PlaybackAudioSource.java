/*
 * Pairs the shared AudioSourceBase behavior with a PlaybackAudioDataSource built from the same
 * context.
 */
package audio.visualizer;

import android.content.Context;

import audio.FrequencyMonitor;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackAudioSource extends AudioSourceBase {
	public PlaybackAudioSource(Context context) {
		super(context, (FrequencyMonitor) new PlaybackAudioDataSource(context));

		Intrinsics.checkNotNullParameter(context, "context");
	}
}
