/*
 * Builds and shows the notification-access dialog from string resources; @file:JvmName lets Java
 * call it as NotificationAccessDialog.showEnableNotificationAccessDialog.
 */
@file:JvmName("NotificationAccessDialog")

package com.tordevan.evtarel.settings

import android.app.AlertDialog
import android.content.Context
import androidx.core.text.HtmlCompat
import app.metadata.DisableNotificationListener
import app.metadata.OpenSettingsListener
import app.metadata.PrivacyPolicyListener
import com.tordevan.audioglowfs.R

/**
 * Offers notification access for the media sessions: open Android's settings, read the privacy
 * policy, or turn that source off, after which [onDisable] runs.
 */
fun showEnableNotificationAccessDialog(context: Context, onDisable: () -> Unit) {
    // Both inserted names are resource strings, so the message follows the app's language.
    val message = context.getString(R.string.dialog_enableNotificationAccess,
        context.getString(R.string.mdSource_mediaSession), context.getString(R.string.metaDataSources))
    // Parses the message as HTML in legacy mode; each button's listener gets the context, and only
    // the disable button's listener also gets onDisable.
    AlertDialog.Builder(context).setTitle(R.string.enableNotificationAccess)
        .setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY))
        .setPositiveButton(R.string.dialog_enableNotificationAccess_optionOpenAndroidSetting, OpenSettingsListener(context))
        .setNeutralButton(R.string.dialog_enableNotificationAccess_optionPrivacy, PrivacyPolicyListener(context))
        .setNegativeButton(R.string.dialog_enableNotificationAccess_optionDisable, DisableNotificationListener(context, onDisable))
        .show()
}
