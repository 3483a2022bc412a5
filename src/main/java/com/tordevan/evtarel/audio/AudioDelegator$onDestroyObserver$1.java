package com.tordevan.evtarel.audio;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import audio.visualizer.AudioDelegator;
import audio.visualizer.MicrophoneAudioSource;
import audio.visualizer.PlaybackAudioSource;

/**
 * Observer on the delegator's lifecycle owner. Only onDestroy does any work; every other callback is
 * empty.
 */
public final class AudioDelegator$onDestroyObserver$1 implements DefaultLifecycleObserver {
    public final AudioDelegator delegator;

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    public AudioDelegator$onDestroyObserver$1(AudioDelegator audioDelegator) {
        this.delegator = audioDelegator;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Cleanup in onDestroy: both audio sources are released and the delegator stops receiving
        // preference changes.
        this.delegator.lifecycleOwner.getLifecycle().removeObserver(this);
        ((PlaybackAudioSource) this.delegator.playbackSource.getValue()).release();
        ((MicrophoneAudioSource) this.delegator.microphoneSource.getValue()).release();
        // The delegator itself is the registered listener, so the delegator is what gets
        // unregistered.
        this.delegator.preferences.unregisterOnSharedPreferenceChangeListener(this.delegator);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }
}
