/*
 * Each collector registers its own listener, which awaitClose removes when collection ends. Null
 * keys, which Android can send after clear(), are skipped, and trySend drops a key when the flow's
 * buffer is full.
 */
package app.util

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The keys of the preferences that change while the flow is collected.
 */
fun SharedPreferences.changes(): Flow<String> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key != null) trySend(key)
    }
    registerOnSharedPreferenceChangeListener(listener)
    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}
