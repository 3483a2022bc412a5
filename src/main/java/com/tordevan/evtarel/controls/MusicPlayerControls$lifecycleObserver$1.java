/*
 * Lifecycle observer for the music controls. In callback a it reads the control-mode preference
 * and stores a numeric mode on the controls object: 1 for the headset value or "google", 2 for the
 * legacy headset value, 3 for the control_mode_value_poweramp value, and 4 for anything else. In
 * callback b it passes itself to c on the controls' lifecycle.
 */
package com.tordevan.evtarel.controls;

import androidx.lifecycle.e_2;
import androidx.lifecycle.o_2;

import com.tordevan.audioglowfs.R;

import com.tordevan.evtarel.controls.MusicPlayerControls;

import s5.i_2;

public final class MusicPlayerControls$lifecycleObserver$1 implements e_2 {
    public final MusicPlayerControls controls;

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }

    @Override
    public void h() {
    }

    public MusicPlayerControls$lifecycleObserver$1(MusicPlayerControls musicPlayerControls) {
        this.controls = musicPlayerControls;
    }

    @Override
    public void a(o_2 owner) {
        boolean isAndroidAuto;
        MusicPlayerControls musicPlayerControls = this.controls;
        // If the key is absent, the headset value is the default, so an unset preference ends up
        // as mode 1.
        String string = musicPlayerControls.preferences.getString(MusicPlayerControls.getString(musicPlayerControls, R.string.key_control_mode), MusicPlayerControls.getString(this.controls, R.string.control_mode_value_headset));
        musicPlayerControls = this.controls;
        int mode;
        if (i_2.a(string, MusicPlayerControls.getString(musicPlayerControls, R.string.control_mode_value_headset))) {
            isAndroidAuto = true;
        } else {
            isAndroidAuto = i_2.a(string, "google");
        }
        // The headset value and "google" share the same mode
        if (isAndroidAuto) {
            mode = 1;
        } else if (i_2.a(string, MusicPlayerControls.getString(this.controls, R.string.control_mode_headsetLegacy))) {
            mode = 2;
        } else if (i_2.a(string, MusicPlayerControls.getString(this.controls, R.string.control_mode_value_poweramp))) {
            mode = 3;
        } else {
            mode = 4;
        }
        // For example, the legacy headset string gives 2, and an unrecognised or empty string
        // gives 4.
        musicPlayerControls.mode = mode;
    }

    @Override
    public void b(o_2 owner) {
        // The lifecycle comes from the controls' own owner, not from the owner passed in.
        this.controls.lifecycleOwner.getLifecycle().c(this);
    }
}
