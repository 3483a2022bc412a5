package com.tordevan.evtarel.audio;

import androidx.lifecycle.e_2;
import androidx.lifecycle.o_2;

import com.tordevan.evtarel.audio.AudioDelegator;
import audio.visualizer.MicrophoneAudioSource;
import audio.visualizer.PlaybackAudioSource;

/**
 * Observer on the delegator's lifecycle owner. Only b does any work; every other callback is
 * empty.
 */
public final class AudioDelegator$onDestroyObserver$1 implements e_2 {
    public final AudioDelegator delegator;

    @Override
    public void f() {
    }

    @Override
    public void h() {
    }

    public AudioDelegator$onDestroyObserver$1(AudioDelegator audioDelegator) {
        this.delegator = audioDelegator;
    }

    @Override
    public void b(o_2 owner) {
        // Cleanup in b: both audio sources are released and the delegator stops receiving
        // preference changes.
        this.delegator.lifecycleOwner.getLifecycle().c(this);
        ((PlaybackAudioSource) this.delegator.playbackSource.getValue()).release();
        ((MicrophoneAudioSource) this.delegator.microphoneSource.getValue()).release();
        // The delegator itself is the registered listener, so the delegator is what gets
        // unregistered.
        this.delegator.preferences.unregisterOnSharedPreferenceChangeListener(this.delegator);
    }

    @Override
    public void a(o_2 owner) {
    }

    @Override
    public void e() {
    }

    @Override
    public void d() {
    }
}
