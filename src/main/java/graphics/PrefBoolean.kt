/*
 * Reads and writes boolean settings in the source's shared preferences, keyed by the text of a
 * string resource.
 */
@file:JvmName("PrefBoolean")

package graphics

import androidx.annotation.StringRes
import app.settings2.AppPreferencesSource

/** The switch stored under the key named by [key]; off when none is stored. */
fun prefBoolean(source: AppPreferencesSource, @StringRes key: Int) =
    source.sharedPreferences.getBoolean(source.appContext.getString(key), false)

/**
 * apply updates the in-memory value at once and writes to disk later.
 */
fun setPrefBoolean(source: AppPreferencesSource, @StringRes key: Int, value: Boolean) =
    source.sharedPreferences.edit().putBoolean(source.appContext.getString(key), value).apply()
