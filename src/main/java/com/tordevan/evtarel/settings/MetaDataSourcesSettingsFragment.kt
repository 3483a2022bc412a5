/*
 * Inflates a preferences screen from an XML resource, then appends one checkbox per entry in
 * sourceList, each keyed by that source's sourceKey(). Only the notification-listener source gets
 * a change listener. That listener compares the requested state with whether this app is an
 * enabled notification listener. On a mismatch it either asks the user to grant access, passing a
 * callback that unchecks the box, or offers to open the system listener settings.
 */
package com.tordevan.evtarel.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.annotation.Keep
import androidx.core.app.NotificationManagerCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import app.metadata.sourceKey
import app.metadata.sourceList
import app.util.Logger
import app.metadata.MetaDataSources

@Keep
class MetaDataSourcesSettingsFragment : PreferenceFragmentCompat()
{

	companion object
	{
		private fun handleNotificationAccessChange(context: Context, preference: Preference, newValue: Any?): Boolean
		{
			// True when this package is among the packages enabled as notification listeners.
			val hasAccess = NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

			// Only mismatches prompt: enabling with access already granted, or disabling without
			// it, shows no dialog.
			if (newValue == true && !hasAccess)
			{
				// Reverts the checkbox if notification access is not granted.
				showEnableNotificationAccessDialog(context) { (preference as TwoStatePreference).isChecked = false }
			} else if (newValue == false && hasAccess)
			{
				AlertDialog.Builder(context)
						.setMessage(com.tordevan.audioglowfs.R.string.dialog_disableNotificationAccess)
						.setPositiveButton(com.tordevan.audioglowfs.R.string.dialog_enableNotificationAccess_optionOpenAndroidSetting,
								{ dialog, which -> m(context, dialog, which) })
						.setNegativeButton(com.tordevan.audioglowfs.R.string.dialog_disableNotificationAccess_optionNo) { _, _ -> }
						.show()
			}

			// Returning true always stores the new value; in the grant case, the dialog callback
			// is what can revert it.
			return true
		}

		private fun startNotificationListenerSettings(context: Context, @Suppress("UNUSED_PARAMETER") dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int)
		{
			context.startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
		}

		// Called by the dialog's open-settings button listener.
		@Suppress("UNUSED", "UNUSED_PARAMETER")
		@JvmStatic
		fun m(context: Context, dialog: DialogInterface, which: Int)
		{
			startNotificationListenerSettings(context, dialog, which)
		}
	}

	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
	{
		val context = requireContext()

		// A null key inflates the whole resource hierarchy; rootKey is not used.
		setPreferencesFromResource(com.tordevan.audioglowfs.R.xml.preferences_meta_data_sources, null)

		val parent = preferenceScreen
		// Without a screen the generated checkboxes have no parent, so the error is logged and
		// nothing is added.
		if (parent == null)
		{
			Logger.error("null preferenceScreen after setting preferences from resource")
			return
		}

		sourceList.forEach { source ->
			val pref = CheckBoxPreference(context)
			pref.key = source.sourceKey()
			// On API 21 and above, the default follows isScrobbler; on older releases every source
			// defaults to checked.
			pref.setDefaultValue(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) source.isScrobbler else true)
			val name = context.getString(source.nameRes)
			pref.title = name
			// A summaryRes of 0 means no summary, so getString is skipped and the summary stays
			// unset.
			val summary: String? = source.summaryRes.takeIf { it != 0 }?.let { context.getString(it) }
			if (summary != null) pref.summary = summary
			pref.isIconSpaceReserved = false
			parent.addPreference(pref)

			if (source == MetaDataSources.NOTIFICATION_LISTENER)
			{
				pref.onPreferenceChangeListener =
					Preference.OnPreferenceChangeListener { changed, newValue -> handleNotificationAccessChange(context, changed, newValue) }
			}
		}

	}

}
