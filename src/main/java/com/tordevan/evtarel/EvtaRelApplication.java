/*
 * Runs at every process start to set up logging and bring the stored preferences up to date. It
 * filters Timber output, migrates zoom settings from older preference versions, and records the
 * installed version and SDK level. It then fills in defaults from the preference XML files and
 * makes sure a default external app and a parseable theme list exist. Each step reads the default
 * shared preferences and writes back through apply, which updates the in-memory copy at once, so
 * later steps see what earlier ones wrote.
 */
package com.tordevan.evtarel;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.tordevan.evtarel.core.themeserialization.Themes;
import com.tordevan.audioglowfs.EvtaRelFSAndroidApplication;
import com.tordevan.audioglowfs.R;

import app.settings2.PackageUtils;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

import timber.log.Timber;

import app.settings.ThemePresets;

public class EvtaRelApplication extends EvtaRelFSAndroidApplication {

    @Override
    public final void onCreate() {
        super.onCreate();

        // Only warnings and higher priorities reach the log; see FilteredLogTree.
        Timber.Forest.plant(new FilteredLogTree());

        PackageManager pm = getBaseContext().getPackageManager();
        String packageName = getBaseContext().getPackageName();
        PackageInfo packageInfo = PackageUtils.getPackageInfo(pm, packageName);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int prevSdk = prefs.getInt("_sdk_version", Build.VERSION.SDK_INT);
        int prevPrefsVersion = prefs.getInt("_preferences_version", 0);

        // The allThemes entry is deleted only when the stored version is exactly 1 and that string
        // exists; in any other case the preferences are left as they are.
        if (prevPrefsVersion == 1 && prefs.getString("allThemes", null) != null){
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("allThemes");
            edit.apply();
        }

        // Migrates the zoom settings of versions before 3 to a new scale. For portrait, 0 stays 0,
        // 1 becomes 2, 2 becomes 6, and anything else, including a missing value read as 3,
        // becomes 10.
        if (prevPrefsVersion < 3){
            String zoomKey = getString(R.string.key_eq_portrait_zoom);
            int prevPortraitZoom = prefs.getInt(zoomKey, 3);
            int newPortraitZoom;
            switch (prevPortraitZoom){
                case 0:
                    newPortraitZoom = 0;
                    break;
                case 1:
                    newPortraitZoom = 2;
                    break;
                case 2:
                    newPortraitZoom = 6;
                    break;
                default:
                    newPortraitZoom = 10;
                    break;
            }

            String landscapeZoomKey = getString(R.string.key_eq_landscape_zoom);
            int prevLandscapeZoom = prefs.getInt(landscapeZoomKey, 3);
            int newLandscapeZoom;
            // Landscape uses a shorter mapping: 0 stays 0, 1 becomes 2, and every other value,
            // including the missing default 3, becomes 6.
            switch (prevLandscapeZoom){
                case 0:
                    newLandscapeZoom = 0;
                    break;
                case 1: newLandscapeZoom = 2;
                    break;
                default:
                    newLandscapeZoom = 6;
                    break;
            }

            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(zoomKey, newPortraitZoom);
            edit.putInt(landscapeZoomKey, newLandscapeZoom);
            edit.apply();
        }

        // The version is raised to 3 only after the migration above, so later starts skip both
        // blocks; a fresh install reads version 0 and so runs the zoom migration once.
        if (prevPrefsVersion < 3) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("_preferences_version", 3);
            edit.apply();
        }

        PackageManager pm2 = getBaseContext().getPackageManager();
        String packageName2 = getBaseContext().getPackageName();
        PackageInfo packageInfo2 = PackageUtils.getPackageInfo(pm2, packageName2);
        String versionName = packageInfo2.versionName;
        SharedPreferences.Editor edit = prefs.edit();

        long versionCode;
        // getLongVersionCode exists from API 28; older devices have only the int versionCode
        // field, which is widened here to long.
        if (Build.VERSION.SDK_INT >= 28) {
            versionCode = packageInfo2.getLongVersionCode();
        } else {
            versionCode = packageInfo2.versionCode;
        }
        edit.putLong("_long_version_code", versionCode);
        edit.putString("_version_name", versionName);
        edit.putInt("_sdk_version", Build.VERSION.SDK_INT);
        edit.apply();

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);

        int[] integers = new int[]{
                R.xml.preferences_main,
                R.xml.preferences_eq,
                R.xml.preferences_rg,
                R.xml.preferences_strings,
                R.xml.preferences_aurora,
                R.xml.preferences_ether,
                R.xml.preferences_phosphor,
                R.xml.preferences_general_interface
        };

        for (int resId : integers){
            // With readAgain set to true, each file's defaults are read again on every start; keys
            // that already hold a value keep it.
            PreferenceManager.setDefaultValues(this, resId, true);
        }

        String key = getString(R.string.key_external_app);
        String defaultPlayer = "com.google.android.music";
        String value = prefs2.getString(key, null);
        if (value == null) {
            // save default external player
            SharedPreferences.Editor edit2 = prefs2.edit();
            edit2.putString(key, defaultPlayer);
            edit2.apply();
        }
        String allThemes = prefs2.getString(getString(R.string.key_themes), "");
        // A null stored value is treated as empty, which then counts as blank below.
        if (allThemes == null) allThemes = "";
        Object themesResult;
        try {
            Themes.Companion companion2 = Themes.Companion;
            themesResult = companion2.fromJson(allThemes);
        } catch (Throwable e) {
            // A thrown parse error is wrapped as a failure, so it is handled like a failed result
            // and does not stop startup.
            themesResult = ResultKt.createFailure(e);
        }
        boolean error = themesResult instanceof Result.Failure;

        // Blank or unparseable theme JSON is replaced with the preset themes, written back as JSON
        // under the same key; theme JSON that parses is left alone.
        if (StringsKt.isBlank(allThemes) || error){
            Themes themes = ThemePresets.loadThemes(this);
            SharedPreferences.Editor edit2 = prefs2.edit();
            edit2.putString(getString(R.string.key_themes), themes.toJson());
            edit2.apply();
        }
    }

    /**
     * Drops INFO, DEBUG and VERBOSE messages and passes every other priority, such as warnings and
     * errors, to DebugTree's normal logging.
     */
    public static final class FilteredLogTree extends Timber.DebugTree {
        @Override
        protected final void log(int priority, String tag, String message, Throwable exception) {
            switch (priority){
                case Log.INFO:
                case Log.DEBUG:
                case Log.VERBOSE: return;
                default: super.log(priority, tag, message, exception);
            }
        }
    }
}
