/*
 * Robolectric tests of what the application's onCreate writes to the default shared preferences
 * and how it migrates an older store. Robolectric runs onCreate once before each test, so the
 * first two tests read that run's result on an empty store. The others call restartWith, which
 * rebuilds the store in a known state and runs onCreate again on the same application object. The
 * tests cover fresh-install defaults, defaults that leave stored values alone, two version-gated
 * migrations, and the replacement of unreadable theme JSON by the presets.
 */
package com.tordevan.evtarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.tordevan.audioglowfs.R;
import com.tordevan.evtarel.core.themeserialization.Themes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.ThemePresets;

@RunWith(RobolectricTestRunner.class)
public class EvtaRelApplicationTest {
    /**
     * The application Robolectric built for this test; prefs below is its default store, so every
     * read here sees what onCreate committed.
     */
    private final EvtaRelApplication app = (EvtaRelApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Clears the store, writes the given state and starts the application again. */
    private void restartWith(int prefsVersion, String themes) {
        // clear() comes first so nothing the earlier onCreate wrote survives, and the seeded
        // "_preferences_version" is what the migrations compare against.
        SharedPreferences.Editor edit = prefs.edit().clear().putInt("_preferences_version", prefsVersion);
        // With null the themes key stays absent, so onCreate has to supply its own themes.
        if (themes != null) edit.putString(app.getString(R.string.key_themes), themes);
        // Portrait 1 and landscape 2 are the inputs that the zoom test watches the remap change.
        edit.putInt(app.getString(R.string.key_eq_portrait_zoom), 1).putInt(app.getString(R.string.key_eq_landscape_zoom), 2);
        // "allThemes" is seeded so the version test can see whether a migration removes it;
        // commit() writes at once, before onCreate reads the store.
        edit.putString("allThemes", "old").commit();
        app.onCreate();
    }

    @Test
    public void freshInstallStoresPresetThemesAndDefaults() {
        // Reads the themes that the pre-test onCreate wrote, so the test sees exactly the preset
        // list in preset order.
        Themes themes = Themes.Companion.fromJson(prefs.getString(app.getString(R.string.key_themes), null));
        assertEquals(ThemePresets.themes.size(), themes.getThemes().size());
        assertEquals(app.getString(R.string.def_theme_spectrum), themes.getThemes().get(0).getName());
        assertEquals("com.google.android.music", prefs.getString(app.getString(R.string.key_external_app), null));
        // After startup the store is marked as version 3, which is why a second onCreate skips the
        // older migrations.
        assertEquals(3, prefs.getInt("_preferences_version", 0));
        assertEquals(35, prefs.getInt("_sdk_version", 0));
        assertTrue(prefs.getBoolean(app.getString(R.string.key_eqbars_in_rotation), false));
        // a fresh store reads as version 0, so the remap gives the missing zoom its widest value
        assertEquals(10, prefs.getInt(app.getString(R.string.key_eq_portrait_zoom), -1));
    }

    @Test
    public void everySettingsFileStoresItsDefaultsWithoutOverwriting() {
        assertEquals(10, prefs.getInt(app.getString(R.string.key_eq_value_scale), 0));
        assertEquals("2", prefs.getString(app.getString(R.string.key_rg_particle_shape), null));
        assertEquals(100, prefs.getInt(app.getString(R.string.key_strings_particle_count), 0));
        assertTrue(prefs.getBoolean(app.getString(R.string.key_aurora_show_windstreams), false));
        assertEquals(10, prefs.getInt(app.getString(R.string.key_ether_value_scale), 0));
        assertEquals(17, prefs.getInt(app.getString(R.string.key_phosphor_horizon_position), 0));
        assertTrue(prefs.getBoolean(app.getString(R.string.key_pseudoscrolling), false));
        // A value the user changed, then startup again: the default of 17 must not replace 40.
        prefs.edit().putInt(app.getString(R.string.key_phosphor_horizon_position), 40).commit();
        app.onCreate();
        assertEquals(40, prefs.getInt(app.getString(R.string.key_phosphor_horizon_position), 0));
    }

    @Test
    public void versionOneStoreLosesAllThemes() {
        // A version 1 store has "allThemes" removed, while a version 2 store keeps it, so the
        // removal is tied to version 1.
        restartWith(1, null);
        assertFalse(prefs.contains("allThemes"));
        restartWith(2, null);
        assertTrue(prefs.contains("allThemes"));
    }

    @Test
    public void zoomRemapRunsOnceForOlderStores() {
        // Version 2 store: portrait 1 becomes 2 and landscape 2 becomes 6.
        restartWith(2, null);
        assertEquals(2, prefs.getInt(app.getString(R.string.key_eq_portrait_zoom), -1));
        assertEquals(6, prefs.getInt(app.getString(R.string.key_eq_landscape_zoom), -1));
        // The store now says version 3, so a second start leaves portrait at 2 instead of
        // remapping it again.
        app.onCreate();
        assertEquals(2, prefs.getInt(app.getString(R.string.key_eq_portrait_zoom), -1));
        // A store already at version 3 skips the remap, so the seeded portrait 1 stays 1.
        restartWith(3, null);
        assertEquals(1, prefs.getInt(app.getString(R.string.key_eq_portrait_zoom), -1));
    }

    @Test
    public void unreadableThemesAreReplacedByPresets() {
        // A readable list holding one theme, "Mine", must survive startup unchanged.
        Themes kept = new Themes();
        kept.getThemes().add(new com.tordevan.evtarel.core.themeserialization.Theme("Mine"));
        restartWith(3, kept.toJson());
        assertEquals("Mine", Themes.Companion.fromJson(prefs.getString(app.getString(R.string.key_themes), null)).getThemes().get(0).getName());
        // Truncated JSON cannot be parsed, so startup writes the full preset list in its place.
        restartWith(3, "{\"themes\": [");
        Themes themes = Themes.Companion.fromJson(prefs.getString(app.getString(R.string.key_themes), null));
        assertEquals(ThemePresets.themes.size(), themes.getThemes().size());
    }
}
