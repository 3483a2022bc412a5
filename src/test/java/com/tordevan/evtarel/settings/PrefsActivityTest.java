/*
 * Drives the settings activity through the SettingsScreens helpers and checks what the main list
 * and its sub-screens show and store. Each test opens a fresh PrefsActivity, clicks preferences or
 * their row views, and idles the main looper so posted work runs. It then reads the preference
 * tree, the intents Robolectric recorded, or the default SharedPreferences. Calling open() again
 * rebuilds the list, so an assert after it checks that a change was persisted, not only applied to
 * the live fragment.
 */
package com.tordevan.evtarel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevan.audioglowfs.R;
import com.tordevan.evtarel.IAPActivity;
import com.tordevan.evtarel.core.themeserialization.Theme;
import com.tordevan.evtarel.core.themeserialization.Themes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.metadata.MetaSourceUtilKt;
import app.metadata.PlayerSource;
import app.settings.MainPrefsFragment;
import app.settings.ThemePrefsFragment;
import billing.BillingRepository;
import billing.PlayBillingStandIn;
import app.metadata.MetaDataSources;
import iap.Pack;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest extends SettingsScreens {
    @Test
    public void opensOnTheMainList() {
        PreferenceFragmentCompat main = open();
        assertTrue(main instanceof MainPrefsFragment);
        RecyclerView list = main.getListView();
        // More than three child rows shows that the list was laid out and filled, not only
        // created.
        assertTrue(list.isShown() && list.getChildCount() > 3);
        assertNotNull(find(main, R.string.key_eqbars_in_rotation));
        assertNull(find(main, R.string.key_wallpaper_category));
        // granted already: nothing to ask for
        assertNull(find(main, R.string.key_enable_record_audio));
        assertNull(find(main, R.string.key_enableNotificationAccess));
    }

    @Test
    public void rateOpensTheStoreOnceThenHides() {
        Preference rate = find(open(), R.string.key_rated);
        rate.performClick();
        // Robolectric only records the started intent and opens no store, so the test reads the
        // intent's data string instead.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.tordevan.audioglowfs", store.getDataString());
        // Checked twice: first on the fragment still shown, then on a freshly built list, so the
        // entry must both leave the live screen and stay gone after a rebuild.
        assertNull(find((PreferenceFragmentCompat) shown(), R.string.key_rated));
        assertNull(find(open(), R.string.key_rated));
    }

    @Test
    public void getMoreOpensThePurchaseScreenAndPacksBringTheirToggles() throws Exception {
        PreferenceFragmentCompat main = open();
        // Before any purchase, none of the four pack toggles is on the list.
        for (int key : new int[] {R.string.key_strings_in_rotation, R.string.key_aurora_in_rotation,
                R.string.key_phosphor_in_rotation, R.string.key_ether_in_rotation}) {
            assertNull(find(main, key));
        }
        find(main, R.string.key_get_more_visualizations).performClick();
        // The shadow records the IAPActivity intent without launching it, which is why the
        // purchase screen is built by hand below.
        assertEquals(IAPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // bought on the purchase screen while the settings stay open
        BillingRepository repository = BillingRepository.Companion.getInstance(app);
        ((PlayBillingStandIn) repository.billingClient).recordPurchase(Pack.MICROTONEMS.sku);
        // The purchase is recorded on the client of the repository that getInstance returns. The
        // purchase screen is then built and the looper idled, so the work it starts runs before
        // the checks on the still-open main fragment.
        Robolectric.buildActivity(IAPActivity.class).setup();
        idle();
        // MICROTONEMS brings the strings and aurora toggles. Phosphor stays hidden, and the
        // get-more entry goes both from the live list and from a rebuilt one.
        assertNotNull(find(main, R.string.key_strings_in_rotation));
        assertNotNull(find(main, R.string.key_aurora_in_rotation));
        assertNull(find(main, R.string.key_phosphor_in_rotation));
        assertNull(find(main, R.string.key_get_more_visualizations));
        assertNull(find(open(), R.string.key_get_more_visualizations));
    }

    @Test
    public void getTheLiveWallpaperHidesOnceItIsInstalled() {
        assertNotNull(find(open(), R.string.key_get_lwp));
        PackageInfo wallpaper = new PackageInfo();
        // The entry hides once a package with this name is installed; open() builds the list again
        // after the install so the check sees it.
        wallpaper.packageName = "com.tordevan.evtarel";
        shadowOf(app.getPackageManager()).installPackage(wallpaper);
        assertNull(find(open(), R.string.key_get_lwp));
    }

    @Test
    public void intervalsTakeATimeOrOff() {
        PreferenceFragmentCompat main = open();
        TimeIntervalPreference interval = find(main, R.string.key_visualization_change_interval);
        assertEquals("Every 30 seconds", interval.getSummary().toString());
        // Scrolling and idling lets the row be laid out before its switch view is used.
        main.scrollToPreference(interval);
        idle();
        interval.getSwitchView().performClick();
        // The default of -1 makes a missing value fail. Switching off stores 0 and sets the
        // summary to Off; switching back on stores 6.
        assertEquals(0, prefs.getInt(interval.getKey(), -1));
        assertEquals("Off", interval.getSummary().toString());
        interval.getSwitchView().performClick();
        assertEquals(6, prefs.getInt(interval.getKey(), -1));
        // sliding to 0 is off too
        interval.getOnPreferenceChangeListener().onPreferenceChange(interval, 0);
        // The change listener is called directly, as the slider would call it; a value of 0 must
        // uncheck the switch just as the switch itself does.
        assertFalse(interval.getSwitchView().isChecked());
    }

    @Test
    public void themeListTogglesRotationAndTheEditorSavesItsCopyOnLeaving() {
        ThemesSettingsFragment themes = (ThemesSettingsFragment) openEntry(R.string.choose_themes);
        RecyclerView list = themes.requireView().findViewById(R.id.list);
        // Adapter position 1 holds the theme that the test later reads back as the first one in
        // the stored list, the one with the spectrum default name.
        ThemesSettingsFragment.ThemeViewHolder row = (ThemesSettingsFragment.ThemeViewHolder) list.findViewHolderForAdapterPosition(1);
        Theme theme = row.getTheme();
        // Clicking the row takes the theme out of rotation and also unchecks its box.
        row.getRowView().performClick();
        assertFalse(theme.getInRotation() || row.getCheckBox().isChecked());

        row.getSettingsButton().performClick();
        idle();
        ThemePrefsFragment editor = (ThemePrefsFragment) shown();
        SeekBarPreference count = find(editor, R.string.key_tmp_theme_numSecondary);
        assertEquals(theme.getSecondaryColors().getCount(), count.getValue());
        // SeekBarPreference.setValue does not call the change listener. So the listener is called
        // first with the new count to run the editor's reaction, and only then is the value set.
        count.getOnPreferenceChangeListener().onPreferenceChange(count, 2);
        count.setValue(2);
        Preference[] pickers = new Preference[5];
        for (int i = 0; i < 5; i++) pickers[i] = find(editor, keys.TmpThemeKeys.TMP_SECONDARY_COLOR_KEYS[i]);
        // With a count of 2, only the first two of the five secondary color pickers are enabled;
        // index 1 enabled and index 2 disabled mark that edge.
        assertTrue(pickers[1].isEnabled() && !pickers[2].isEnabled());

        SwitchPreferenceCompat followsMain = find(editor, R.string.key_tmp_theme_trackUseModMain);
        boolean follows = followsMain.isChecked();
        // The track color picker is enabled only while the track name does not follow the main
        // color, so flipping the switch flips its enabled state.
        assertEquals(!follows, find(editor, R.string.key_tmp_theme_trackColor).isEnabled());
        followsMain.performClick();
        assertEquals(follows, find(editor, R.string.key_tmp_theme_trackColor).isEnabled());
        ((EditTextPreference) find(editor, R.string.key_tmp_theme_name)).setText("Mine");
        assertEquals("the theme itself is untouched while edited", app.getString(R.string.def_theme_spectrum), theme.getName());

        // A back press leaves the editor. The list must be shown again, the activity's temp theme
        // cleared, and the edited copy written into the themes JSON under key_themes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof ThemesSettingsFragment);
        assertNull(activity.getTempTheme());
        // The first saved theme must carry every edit made in the editor and also the rotation
        // change made on the list before the editor opened.
        Theme saved = Themes.Companion.fromJson(prefs.getString(app.getString(R.string.key_themes), "")).getThemes().get(0);
        assertEquals("Mine", saved.getName());
        assertEquals(2, saved.getSecondaryColors().getCount());
        assertEquals(!follows, saved.getTrackNameUseModifiedMainColor());
        assertFalse(saved.getInRotation());
    }

    @Test
    public void metaDataSourcesScreenTurnsEachSourceOnAndOff() {
        PreferenceFragmentCompat sources = (PreferenceFragmentCompat) openEntry(R.string.metaDataSources);
        // There is one checkbox per entry of getSourceList and nothing else on the screen.
        assertEquals(MetaSourceUtilKt.getSourceList().size(), sources.getPreferenceScreen().getPreferenceCount());
        for (PlayerSource source : MetaSourceUtilKt.getSourceList()) {
            CheckBoxPreference entry = sources.findPreference(MetaSourceUtilKt.sourceKey(source));
            assertEquals(app.getString(source.getNameRes()), entry.getTitle().toString());
            boolean on = entry.isChecked();
            entry.performClick();
            // The stored default is the box's old state, so if the click writes nothing the assert
            // fails.
            assertEquals(!on, prefs.getBoolean(entry.getKey(), on));
        }

        // media sessions, without notification access: turning them on offers it; declining turns them off again
        CheckBoxPreference sessions = sources.findPreference(MetaSourceUtilKt.sourceKey(MetaDataSources.NOTIFICATION_LISTENER));
        // Emptying the secure setting revokes notification access for the rest of the test; the
        // loop above has left the sessions box unchecked.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        assertFalse(sessions.isChecked());
        sessions.performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer is declined. The default of true in the check below makes an unwritten
        // preference fail, so the source must be stored as off.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(sessions.isChecked() || prefs.getBoolean(sessions.getKey(), true));
    }
}
