/*
 * Gives the settings tests a fresh PrefsActivity per call, a grant of the microphone and
 * notification access before each test, and helpers to idle the main looper and find preferences
 * by string-resource key. open() replaces the activity field, so shown() and openEntry() always
 * refer to the latest screen, while fragments from earlier calls stay on the old activity.
 */
package com.tordevan.evtarel.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the settings as a user does; the microphone and notification access are granted. */
abstract class SettingsScreens {
    /** What the notification-access setting holds once this app's listener is granted it. */
    static final String ACCESS_GRANTED = "com.tordevan.audioglowfs/com.tordevan.evtarel.metadata.MediaSessionService";

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    PrefsActivity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // the view-model factory keeps the application that it first saw
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // Robolectric builds a new application for each test, so the static factory is cleared for
        // the next use to be created with this test's application.
        factory.setAccessible(true);
        factory.set(null, null);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", ACCESS_GRANTED);
    }

    static void idle() {
        // Runs everything queued on the main looper now, such as fragment transactions and work
        // posted by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    PreferenceFragmentCompat open() {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the looper is idled.
        activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        idle();
        return (PreferenceFragmentCompat) shown();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The key is a string resource resolved through the fragment. The result is null when no such
     * preference exists, and the cast to T is unchecked, so a wrong type fails where the caller
     * assigns it.
     */
    static <T extends Preference> T find(PreferenceFragmentCompat fragment, int key) {
        return fragment.findPreference(fragment.getString(key));
    }

    /** Clicks the main list's entry of that title, which opens another screen. */
    Fragment openEntry(int title) {
        PreferenceFragmentCompat main = open();
        // Only the screen's direct children are scanned. If no title matches, nothing is clicked
        // and the main list itself is returned.
        for (int i = 0; i < main.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference entry = main.getPreferenceScreen().getPreference(i);
            if (app.getString(title).contentEquals(entry.getTitle())) entry.performClick();
        }
        idle();
        return shown();
    }

}
