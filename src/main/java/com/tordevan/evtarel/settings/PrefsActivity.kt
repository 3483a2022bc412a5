/*
 * Hosts the settings fragments and holds the shared themes: they are loaded lazily from the JSON
 * preference or the presets, changed in place, and written back by saveThemes. The theme editor
 * writes its values to temporary preference keys, and readTempTheme copies them into editedTheme,
 * which must be set first. The activity also passes a granted microphone permission on to a
 * one-shot callback.
 */
package com.tordevan.evtarel.settings

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.settings.MainPrefsFragment
import app.settings.ThemePresets
import com.tordevan.audioglowfs.R
import com.tordevan.evtarel.core.themeserialization.Theme
import com.tordevan.evtarel.core.themeserialization.Themes
import keys.TMP_SECONDARY_COLOR_KEYS

/**
 * The settings screen: opens on [MainPrefsFragment]; the theme list and editor share the themes
 * kept here.
 */
class PrefsActivity : AppCompatActivity() {

    /** Runs once the microphone permission is granted (set before it is asked for). */
    @JvmField
    var permissionCallback: (() -> Unit)? = null

    /** The theme that the editor's temporary keys were last read into; null while no editor is open. */
    var tempTheme: Theme? = null

    /** The theme opened in the editor. */
    lateinit var editedTheme: Theme

    /**
     * Default shared preferences, fetched on first use.
     */
    private val preferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    /**
     * Read once; when fromJson gives null, the presets are used instead. Later changes go to this
     * same object.
     */
    val currentThemes: Themes by lazy {
        Themes.Companion.fromJson(preferences.getString(getString(R.string.key_themes), ""))
            ?: ThemePresets.loadThemes(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the shown fragment, so it is added only on a
        // fresh start.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(android.R.id.content, MainPrefsFragment()).commit()
    }

    /** Shows [to] in place of [from]; Back returns to [from]. */
    fun showFragment(from: Fragment, to: Fragment) {
        // Replaces whatever is in the container that holds from, not only from itself.
        supportFragmentManager.beginTransaction().replace(from.id, to).addToBackStack(null).commit()
    }

    fun saveThemes() {
        // apply writes asynchronously; the whole list, the edited theme included, is serialised
        // each time.
        preferences.edit().putString(getString(R.string.key_themes), currentThemes.toJson()).apply()
    }

    /** Reads the editor's temporary keys into the edited theme and saves the themes. */
    fun readTempTheme() {
        // Missing keys read as 0 or false.
        fun int(key: Int) = preferences.getInt(getString(key), 0)
        fun bool(key: Int) = preferences.getBoolean(getString(key), false)
        // Changes editedTheme in place, and tempTheme then refers to that same object; reading
        // editedTheme before it is set throws.
        tempTheme = editedTheme.apply {
            // Keeps the current name when the key is absent.
            name = preferences.getString(getString(R.string.key_tmp_theme_name), name)
            artistNameColor = int(R.string.key_tmp_theme_artistColor)
            trackNameColor = int(R.string.key_tmp_theme_trackColor)
            trackNameUseModifiedMainColor = bool(R.string.key_tmp_theme_trackUseModMain)
            mainColor = int(R.string.key_tmp_theme_mainColor)
            backgroundColor = int(R.string.key_tmp_theme_backgroundColor)
            // a slot never copied into reads as black
            secondaryColors.replace { colors ->
                for (i in 0 until int(R.string.key_tmp_theme_numSecondary))
                    // With numSecondary at 3, slots 0, 1 and 2 are read, in order.
                    colors.addColor(preferences.getInt(getString(TMP_SECONDARY_COLOR_KEYS[i]), android.graphics.Color.BLACK))
            }
            eqBarsMonochrome = bool(R.string.key_tmp_theme_eqBarsMonochrome)
            retroColorWashout = bool(R.string.key_tmp_theme_rgWashout)
            retroOmitSecondaryColor = bool(R.string.key_tmp_theme_rgOmitSecondary)
            auroraBright = bool(R.string.key_tmp_theme_auBright)
            stringsMonochrome = bool(R.string.key_tmp_theme_stMonochrome)
            phosphorMonochrome = bool(R.string.key_tmp_theme_phMonochrome)
            etherMonochrome = bool(R.string.key_tmp_theme_etMonochrome)
            swirlsMonochrome = bool(R.string.key_tmp_theme_swirlsMonochrome)
        }
        saveThemes()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as for a cancelled request, counts as not granted and leaves the
        // callback waiting.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            permissionCallback?.invoke()
            // Cleared so that it runs at most once.
            permissionCallback = null
        }
    }
}
