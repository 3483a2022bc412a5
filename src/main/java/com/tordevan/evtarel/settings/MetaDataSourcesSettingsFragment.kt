package com.tordevan.evtarel.settings

import a0.b_2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.annotation.Keep
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import androidx.preference.g_2

@Keep
class MetaDataSourcesSettingsFragment : g_2()
{

	companion object
	{
		private fun handleNotificationAccessChange(context: Context, preference: Preference, newValue: Any?): Boolean
		{
			val hasAccess = j2.g_2.w(context)

			// A null value, or a value that already matches the access state, does nothing.
			// Unchecking while access is held only shows a dialog; it does not revoke access.
			if (newValue == true && !hasAccess)
			{
				// Reverts the checkbox if notification access is not granted.
				b_2.W(context) { (preference as TwoStatePreference).b(false) }
			} else if (newValue == false && hasAccess)
			{
				AlertDialog.Builder(context)
						.setMessage(com.tordevan.audioglowfs.R.string.dialog_disableNotificationAccess)
						.setPositiveButton(com.tordevan.audioglowfs.R.string.dialog_enableNotificationAccess_optionOpenAndroidSetting,
								c3.h_2(context, 1))
						.setNegativeButton(com.tordevan.audioglowfs.R.string.dialog_disableNotificationAccess_optionNo) { _, _ -> }
						.show()
			}

			// Always accepts the change, so the checkbox takes the new value. Any revert happens
			// separately, through the callback passed above.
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

		setPreferencesFromResource(com.tordevan.audioglowfs.R.xml.preferences_meta_data_sources, null)

		val parent = preferenceScreen
		// If the screen is null, the failure is logged and no source preferences are added.
		if (parent == null)
		{
			s6.a_2.a.c("null preferenceScreen after setting preferences from resource")
			return
		}

		@Suppress("UNCHECKED_CAST")
		(c3.e_2.a as ArrayList<c3.d_2>).forEach { source ->
			val pref = CheckBoxPreference(context)
			pref.key = c3.e_2.a(source)
			// Below Lollipop every source defaults to checked, whatever source.b() returns.
			pref.setDefaultValue(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) source.b() else true)
			val name = context.getString(source.c())
			pref.title = name
			// A zero resource id means no summary, so getString is never called with it.
			val summary: String? = source.a().toInt().takeIf { it != 0 }?.let { context.getString(it) }
			if (summary != null) pref.summary = summary
			pref.isIconSpaceReserved = false
			parent.addPreference(pref)

			// Only this one source gets the change listener.
			if (source == c3.b_2.a)
			{
				pref.onPreferenceChangeListener =
					Preference.OnPreferenceChangeListener { changed, newValue -> handleNotificationAccessChange(context, changed, newValue) }
			}
		}

	}

}
