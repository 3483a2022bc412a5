/*
 * Walks the preference tree depth-first and lazily, so a search that stops early reads only the
 * preferences it has reached.
 */
@file:JvmName("AllPreferences")

package evtarel.visit

import androidx.preference.Preference
import androidx.preference.PreferenceGroup

/** Every preference under this group, at any depth, each group before its children. */
val PreferenceGroup.allPreferences: Sequence<Preference>
    get() = (0 until preferenceCount).asSequence().map { getPreference(it) }.flatMap {
        if (it is PreferenceGroup) sequenceOf(it) + it.allPreferences else sequenceOf(it)
    }
