/*
 * Enables the first N of the five secondary-color entries when the count changes to N and disables
 * the rest; for example, 2 enables indices 0 and 1.
 */
package app.settings

import androidx.preference.Preference

class SecondaryColorsListener(
    private val owner: ThemePrefsFragment,
    private val secondaryColors: Array<Preference?>
    ) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val numSecondaries = newValue as Int
        repeat(5) {
            secondaryColors[it]?.isEnabled = it < numSecondaries
        }
        return true
    }
}
