/*
 * Lazy initializer that AudioDelegator uses to build its playback source from the delegator's
 * context the first time the Lazy is read.
 */
package audio.visualizer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PlaybackSourceFactory extends Lambda implements Function0 {
	public final AudioDelegator owner;

	public PlaybackSourceFactory(AudioDelegator owner) {
		super(0);
		this.owner = owner;
	}

	@Override
	public final PlaybackAudioSource invoke() {
		return new PlaybackAudioSource(owner.context);
	}
}
