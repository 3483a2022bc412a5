/*
 * Pushes a new interval into the TimeIntervalPreference. A value of zero turns its switch off and
 * keeps the last nonzero interval; any other value is stored and turns the switch on.
 */
package app.settings

import androidx.preference.Preference
import com.tordevan.evtarel.settings.TimeIntervalPreference

class TimeIntervalChangeListener(
    private val preference: TimeIntervalPreference)
    : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(pref: Preference, newValue: Any?): Boolean {
        preference.updateInterval(newValue as? Int)
        if (newValue != 0) preference.interval = newValue as Int
        preference.switchView?.isChecked = newValue != 0
        return true
    }

}
