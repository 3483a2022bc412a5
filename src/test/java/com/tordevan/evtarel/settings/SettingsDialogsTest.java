/*
 * Tests the settings entries that request a permission, show a dialog or start another activity
 * for a result, using the SettingsScreens helpers. Nothing real is shown or launched, so
 * permission requests, dialogs and started intents are read from Robolectric shadows and answered
 * by hand. The music-app tests install fake packages with install(). They then check the main
 * list's summary, and the chooser's rows, stored preference and activity result.
 */
package com.tordevan.evtarel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevan.audioglowfs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import app.metadata.MetaSourceUtilKt;
import app.settings.ExternalMusicApp;
import app.settings.ExternalMusicAppChooserContract;
import app.util.MainThread;
import app.metadata.MetaDataSources;

/** The settings jobs that run through ScreenEventDispatcher and PrefClickHandler. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest extends SettingsScreens {

    @Test
    public void microphoneEntryAsksForThePermissionAndGoesOnceGranted() {
        // The permission is denied before open(), so the list is built with the microphone entry
        // that setUp's grant would otherwise hide.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PreferenceFragmentCompat main = open();
        find(main, R.string.key_enable_record_audio).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Requesting alone leaves the entry in place; only the granted result removes it, and it
        // does so on the same fragment without a rebuild.
        assertNotNull(find(main, R.string.key_enable_record_audio));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(find(main, R.string.key_enable_record_audio));
    }

    /**
     * Clicks the notification access entry, presses one button of the latest dialog, and returns
     * the next activity the application was asked to start, or null when there was none. Each call
     * takes that intent off the shadow's queue. If the entry is gone, find returns null and the
     * click throws.
     */
    private Intent answer(PreferenceFragmentCompat main, int button) {
        find(main, R.string.key_enableNotificationAccess).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void notificationAccessEntryOpensSettingsThePolicyOrTurnsTheSourceOff() {
        // Access is revoked before open() so the list is built with the notification access entry.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        PreferenceFragmentCompat main = open();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", answer(main, DialogInterface.BUTTON_POSITIVE).getAction());
        assertEquals(app.getString(R.string.privacyPolicyUrl), answer(main, DialogInterface.BUTTON_NEUTRAL).getDataString());
        // The negative button comes last because it starts nothing, turns the notification source
        // off and removes the entry, after which answer() could not find it again.
        assertNull(answer(main, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(prefs.getBoolean(MetaSourceUtilKt.sourceKey(MetaDataSources.NOTIFICATION_LISTENER), true));
        assertNull(find(main, R.string.key_enableNotificationAccess));
    }

    /**
     * Registers a package with a non-localized label and one activity named packageName.Main. That
     * activity gets a separate MAIN filter for each category, and no filter at all when no
     * category is given.
     */
    private void install(String packageName, String label, String... categories) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        for (String category : categories) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(category);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void theMusicAppEntryOpensTheChooserAndShowsThePick() {
        install("org.example.player", "Player", Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_APP_MUSIC);
        // commit() writes the choice synchronously, before open() builds the list, so the summary
        // shows the installed player's label.
        prefs.edit().putString(app.getString(R.string.key_external_app), "org.example.player").commit();
        PreferenceFragmentCompat main = open();
        assertEquals("Player", find(main, R.string.key_external_app).getSummary().toString());
        find(main, R.string.key_external_app).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExternalMusicAppChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // The result names a package that is not installed in this test, so the summary after it
        // can only come from the returned name extra.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_MUSIC_APP_NAME", "Notes").putExtra("EXTRA_MUSIC_APP_PACKAGE", "org.example.notes"));
        assertEquals("Notes", find(main, R.string.key_external_app).getSummary().toString());
    }

    @Test
    public void chooserListsTheAppsMusicFirstAndStoresThePick() throws Exception {
        install("org.example.notes", "Notes", Intent.CATEGORY_LAUNCHER);
        install("org.example.player", "Player", Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_APP_MUSIC);
        ExternalMusicAppChooserContract contract = new ExternalMusicAppChooserContract();
        ExternalMusicAppChooserActivity chooser = Robolectric.buildActivity(ExternalMusicAppChooserActivity.class,
                contract.createIntent(app, null)).setup().get();
        RecyclerView list = chooser.recyclerView;
        // this app, which the launcher starts, is among the others
        MainThread.await(() -> list.isShown() && list.getChildCount() == 3);
        // The app with the music category comes first, ahead of the launcher-only apps.
        assertEquals("Player", ((android.widget.TextView) list.getChildAt(0)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((android.widget.TextView) list.getChildAt(1)).getText().toString());
        // Clicking the notes row stores its package and sets the activity result, which the
        // contract parses back into the same name and package.
        list.getChildAt(2).performClick();
        assertEquals("org.example.notes", prefs.getString(app.getString(R.string.key_external_app), null));
        ShadowActivity result = shadowOf((Activity) chooser);
        assertEquals(new ExternalMusicApp("Notes", "org.example.notes"), contract.parseResult(result.getResultCode(), result.getResultIntent()));
    }
}
