/*
 * When the track-mod switch changes, this disables the owner fragment's track color entry while
 * the switch is checked and enables it otherwise, and it always accepts the change.
 */
package app.settings

import androidx.preference.Preference
import com.tordevan.audioglowfs.R

class TrackModListener(
    private val owner: ThemePrefsFragment) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean{
        val trackModChecked = newValue as Boolean
        val trackColorPref = owner.findPreference<Preference>(owner.getString(R.string.key_tmp_theme_trackColor))
        trackColorPref?.isEnabled = !trackModChecked
        return true
    }


}
