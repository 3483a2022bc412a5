/*
 * Registers the default shared preferences file with the platform backup service under the key
 * "defaultSharedPrefs", so those settings are backed up and restored.
 */
package com.tordevan.evtarel;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import androidx.preference.PreferenceManager;

public class PrefsBackupAgent extends BackupAgentHelper {

    @Override
    public final void onCreate() {
        super.onCreate();
        String prefsFileName = new PreferenceManager(getBaseContext()).getSharedPreferencesName();
        addHelper("defaultSharedPrefs", new SharedPreferencesBackupHelper(this, prefsFileName));
    }
}
