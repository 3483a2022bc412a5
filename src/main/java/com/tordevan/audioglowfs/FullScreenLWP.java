/*
 * Hosts ControlsFragment across the whole window, lets callers keep the screen on, passes
 * permission answers on to the fragments, and finishes when the libGDX fragment asks to exit.
 */
package com.tordevan.audioglowfs;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import app.controls.ControlsFragment;

/** The launcher: the visualizer and its controls fill the window. */
public final class FullScreenLWP extends FragmentActivity implements AndroidFragmentApplication.Callbacks {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores ControlsFragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ControlsFragment()).commit();
        }
    }

    public void setKeepAwake(final boolean keepAwake) {
        // FLAG_KEEP_SCREEN_ON keeps the screen on only while this window is visible.
        if (keepAwake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** The fragment asks for the microphone through this activity, so the answer goes on to it. */
    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment gets every answer, so each fragment must check requestCode.
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void exit() {
        // An exit request from the libGDX fragment ends the whole activity.
        finish();
    }
}
