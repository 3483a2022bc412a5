/*
 * Builds the theme screen and keeps dependent entries enabled in step with two controls: the
 * secondary-color count gates five color entries, and the track-mod switch disables the track
 * color. Listeners handle later edits, and onCreatePreferences applies the same rules to the
 * stored values, because change listeners fire only on edits. On pause the host activity rereads
 * the temporary theme, and it clears that theme when this fragment is being removed.
 */
package app.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.tordevan.evtarel.settings.PrefsActivity
import com.tordevan.audioglowfs.R

class ThemePrefsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_theme, null)

        val numPref = findPreference<Preference>(getString(R.string.key_tmp_theme_numSecondary))
        // The order matters: index i must be secondary color i, because both here and the listener
        // enable index i only when i is below the count.
        val secondaryPrefs: Array<Preference?> = arrayOf(
            findPreference(getString(R.string.key_tmp_theme_secondaryColor0)),
            findPreference(getString(R.string.key_tmp_theme_secondaryColor1)),
            findPreference(getString(R.string.key_tmp_theme_secondaryColor2)),
            findPreference(getString(R.string.key_tmp_theme_secondaryColor3)),
            findPreference(getString(R.string.key_tmp_theme_secondaryColor4))
        )
        numPref?.onPreferenceChangeListener = SecondaryColorsListener(this, secondaryPrefs)

        val trackModPref = findPreference<Preference>(getString(R.string.key_tmp_theme_trackUseModMain))
        trackModPref?.onPreferenceChangeListener = TrackModListener(this)

        val plainPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A missing count reads as zero, so all five secondary entries start disabled.
        val numSecondaries = plainPrefs.getInt(getString(R.string.key_tmp_theme_numSecondary), ZERO)
        repeat(5) {
            secondaryPrefs[it]?.isEnabled = it < numSecondaries
        }

        val trackModChecked = plainPrefs.getBoolean(getString(R.string.key_tmp_theme_trackUseModMain), false)
        val trackColorPref = findPreference<Preference>(getString(R.string.key_tmp_theme_trackColor))
        trackColorPref?.isEnabled = !trackModChecked
    }

    override fun onPause() {
        super.onPause()
        (activity as PrefsActivity).readTempTheme()
        if (isRemoving) {
            (activity as PrefsActivity).tempTheme = null
        }
    }

    companion object {
        private const val ZERO = 0
    }

}
