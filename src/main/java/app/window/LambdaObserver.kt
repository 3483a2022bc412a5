/*
 * Observer that acts only for id 5 and only on values above 0, putting each removed preference
 * back into its recorded parent.
 */
package app.window

import androidx.lifecycle.Observer
import app.settings.MainPrefsFragment

/**
 * The observers that the settings hand an [id] and their [owner]. 5: a pack's purchase state,
 * owner the fragment's entries of that pack, which go back where they were once it is owned.
 */
class LambdaObserver(private val id: Int, private val owner: Any) : Observer<Int> {
    override fun onChanged(value: Int) {
        when (id) {
            5 -> if (value > 0) {
                val removed = (owner as MainPrefsFragment.PreferencePack).removedPreferences
                for ((preference, parent) in removed) parent.addPreference(preference)
                // Emptied so that a later positive value does not add them a second time.
                removed.clear()
            }
        }
    }
}
