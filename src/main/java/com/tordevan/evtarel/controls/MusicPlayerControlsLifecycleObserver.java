/*
 * Keeps MusicPlayerControls' mode in step with the stored control-mode preference: each resume
 * maps the string to a number, and destroy detaches the observer.
 */
package com.tordevan.evtarel.controls;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tordevan.audioglowfs.R;

import app.playback.controls.MusicPlayerControls;

import kotlin.jvm.internal.Intrinsics;

/**
 * Observer that sets the controls' mode from the stored control-mode preference each time it resumes.
 */
public final class MusicPlayerControlsLifecycleObserver implements DefaultLifecycleObserver {
    public final MusicPlayerControls controls;

    /**
     * These callbacks do nothing; only resume and destroy act.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    public MusicPlayerControlsLifecycleObserver(MusicPlayerControls musicPlayerControls) {
        this.controls = musicPlayerControls;
    }

    /**
     * The preference falls back to the headset value when unset. Result: headset or "google" gives
     * 1, legacy headset 2, poweramp 3, anything else 4.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        boolean isHeadsetMode;
        // Takes both the key and the default from the controls' resources.
        String controlMode = this.controls.preferences.getString(this.controls.getString(R.string.key_control_mode), this.controls.getString(R.string.control_mode_value_headset));
        int mode;
        // Intrinsics.areEqual is Kotlin's null-safe equality, so a null string matches none of the
        // values.
        if (Intrinsics.areEqual(controlMode, this.controls.getString(R.string.control_mode_value_headset))) {
            isHeadsetMode = true;
        } else {
            isHeadsetMode = Intrinsics.areEqual(controlMode, "google");
        }
        // The headset value and "google" share the same mode
        if (isHeadsetMode) {
            // Example: a stored "google" fails the headset comparison but still sets
            // isHeadsetMode, giving 1; a value equal to none of the strings gives 4.
            mode = 1;
        } else if (Intrinsics.areEqual(controlMode, this.controls.getString(R.string.control_mode_headsetLegacy))) {
            mode = 2;
        } else if (Intrinsics.areEqual(controlMode, this.controls.getString(R.string.control_mode_value_poweramp))) {
            mode = 3;
        } else {
            // Fallback when none of the checks above hold, including values written under other
            // names.
            mode = 4;
        }
        // Written on every resume, so a change made in settings takes effect when the screen comes
        // back.
        this.controls.mode = mode;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Detaches from the lifecycle of controls.lifecycleOwner so that no further callbacks
        // arrive.
        this.controls.lifecycleOwner.getLifecycle().removeObserver(this);
    }
}
