/*
 * Lazy initializer that AudioDelegator uses to build its microphone source from the delegator's
 * context on first access; invoke creates a new instance on each call.
 */
package audio.visualizer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MicrophoneSourceFactory extends Lambda implements Function0 {
	public final AudioDelegator owner;

	public MicrophoneSourceFactory(AudioDelegator owner) {
		super(0);
		this.owner = owner;
	}

	@Override
	public final MicrophoneAudioSource invoke() {
		return new MicrophoneAudioSource(owner.context);
	}
}
