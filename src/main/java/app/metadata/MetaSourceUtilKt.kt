/*
 * Lists the metadata sources and derives each one's preference key and enabled state.
 */
@file:JvmName("MetaSourceUtilKt")

package app.metadata

import android.content.SharedPreferences
import android.os.Build
import app.metadata.MetaDataSources.NOTIFICATION_LISTENER as mediaSession

/**
 * The media session source comes first, and only on Lollipop or later.
 */
val sourceList = listOfNotNull(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mediaSession else null,
                    *SourceRegistry.sources.toTypedArray()
            )

fun PlayerSource.sourceKey() = "com.tordevan.evtarel.metadata.source.$sourceName"

/**
 * With no stored value, a source defaults to isScrobbler on Lollipop or later, and to enabled
 * below that.
 */
fun PlayerSource.isEnabled(preferences: SharedPreferences) = preferences.getBoolean(sourceKey(), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) isScrobbler else true)
