/*
 * Builds the main settings screen from XML and prunes it to match the device: entries are removed
 * once a permission is granted, the app is rated, a package is installed or notification access is
 * already on. Preferences of unpurchased packs are detached in onCreatePreferences and kept in
 * each pack's PreferencePack, which onViewCreated then passes to an observer of that pack's
 * purchase state. PreferenceFragmentCompat calls onCreatePreferences from onCreate, so these lists
 * are filled before the observers are attached. The notification-access entry is checked again on
 * every resume.
 */
package app.settings

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import app.dorrorix.PurchaseViewModel
import iap.Pack
import app.settings2.PackageUtils
import app.settings2.ScreenEventDispatcher
import app.settings2.SettingsActionHandler
import app.theme.palette.PrefClickHandler
import app.window.LambdaObserver
import evtarel.visit.Visitor
import evtarel.visit.allPreferences
import billing.BillingRepository
import billing.PackageUtilsKt.isDebuggable
import com.tordevan.evtarel.settings.PrefsActivity
import com.tordevan.audioglowfs.R
import app.metadata.MetaDataSources
import app.metadata.isEnabled

class MainPrefsFragment : PreferenceFragmentCompat() {

    /**
     * Groups the preference key resources of one pack. Duplicate keys collapse in the set, and
     * removedPreferences records each detached preference together with the group it was taken
     * from.
     */
    @Suppress("unused")
    internal inner class PreferencePack(vararg keys: Int) {
        val keys: Set<Int> = keys.toSet()
        val removedPreferences = ArrayList<Pair<Preference, PreferenceGroup>>()

        override fun toString(): String {
            return "PreferencePack(keys=${keys})"
        }

    }

    /**
     * Holds one entry per Pack value. The when expression must cover every Pack constant, so
     * adding a pack fails to compile until its keys are listed here.
     */
    private val packs = Pack.values().associateWith {
        when(it) {
            Pack.MICROTONEMS -> PreferencePack(
                R.string.key_strings_in_rotation,
                R.string.key_aurora_in_rotation
            )
            Pack.PHOSPHOR_AND_ETHER -> PreferencePack(
                R.string.key_phosphor_in_rotation,
                R.string.key_ether_in_rotation
            )
        }
    }

    private val viewModel by viewModels<PurchaseViewModel>()

    // The chooser stores the app picked for the music-app button; its name shows on the entry.
    private val musicAppChooser = registerForActivityResult(ExternalMusicAppChooserContract()) { app ->
        if (app != null) findPreference<Preference>(getString(R.string.key_external_app))?.summary = app.name
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are tied to viewLifecycleOwner, so they stop with the view and are
        // attached again if the view is recreated.
        for ((pack, prefPack) in packs) {
            viewModel.billingRepository.purchaseStates.liveDataFor(pack)
                .observe(viewLifecycleOwner, LambdaObserver(5, prefPack))
        }
        val removeIfHasAnyPurchaseListener = GetMoreVisualizationsListener(this)
        viewModel.status.observe(viewLifecycleOwner, removeIfHasAnyPurchaseListener)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_main, null)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val prefsActivity = activity as PrefsActivity

        val recordAudioPref =
            findPreference<Preference>(getString(R.string.key_enable_record_audio))
        // A missing entry is skipped. If RECORD_AUDIO is already granted the prompt is dropped;
        // otherwise a click on it goes to PrefClickHandler.
        if (recordAudioPref != null) {
            if (ContextCompat.checkSelfPermission(prefsActivity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
            ) {
                val parent: PreferenceGroup? = recordAudioPref.parent
                parent?.removePreference(recordAudioPref)
            } else {
                recordAudioPref.onPreferenceClickListener = PrefClickHandler(prefsActivity, this)
            }
        }

        updateNotificationAccessDisabledPreference()

        findPreference<Preference>(getString(R.string.key_external_app))?.apply {
            val packageManager = prefsActivity.packageManager
            // The summary shows the label of the stored app. It is null when nothing resolves,
            // either because applicationInfo is null or because the package lookup throws
            // NameNotFoundException.
            summary = try {
                val stored = sharedPreferences.getString(key, null) ?: ""
                PackageUtils.getPackageInfo(packageManager, stored).applicationInfo?.loadLabel(packageManager)
            } catch (_: PackageManager.NameNotFoundException) {
                null
            }
            // Returning true marks the click as handled; the chosen app's name is filled in by the
            // chooser callback.
            setOnPreferenceClickListener {
                musicAppChooser.launch(null)
                true
            }
        }

        findPreference<Preference>(getString(R.string.key_rated))?.onPreferenceClickListener =
            SettingsActionHandler(sharedPreferences, this)

        // Once the rated flag is stored as true, the rating entry is removed from any depth of the
        // screen, after its listener has been set.
        if (sharedPreferences.getBoolean(getString(R.string.key_rated), false))
            preferenceScreen.removePreferenceRecursively(getString(R.string.key_rated))

        val getMorePref =
            findPreference<Preference>(resources.getString(R.string.key_get_more_visualizations))
        val getMoreIcon = getMorePref?.icon
        // Only an animated icon is started; any other drawable is left as it is.
        if (getMoreIcon is AnimationDrawable)
            getMoreIcon.start()

        // Calling each interval slider's own change listener with its current value applies that
        // listener's effects to the stored value at startup, as if the user had just set it. A
        // slider with no listener is left untouched.
        findPreference<SeekBarPreference>(resources.getString(R.string.key_visualization_change_interval))
            ?.let { it.onPreferenceChangeListener?.onPreferenceChange(it, it.value) }
        findPreference<SeekBarPreference>(resources.getString(R.string.key_theme_change_interval))
            ?.let { it.onPreferenceChangeListener?.onPreferenceChange(it, it.value) }

        // The wallpaper category is always removed whenever the XML contains it.
        var preference = findPreference<Preference>(getString(R.string.key_wallpaper_category))
        preference?.parent?.removePreference(preference)

        preference = findPreference(getString(R.string.key_get_more_visualizations))
        // A status of true drops the get-more entry. False, or a status that has not been set yet,
        // keeps the entry and detaches the entries of every pack that has not been purchased.
        if (viewModel.status.value == true) {
            preference?.parent?.removePreference(preference)
        } else {
            preference?.onPreferenceClickListener = GetMoreVisualizationsListener(this)
            findPreference<Preference>(getString(R.string.key_visualizations_category))?.let {
                for ((pack, prefPack) in packs) {
                    if (!viewModel.hasPurchased(pack)) {
                        for (key in prefPack.keys) {
                            val pref = findPreference<Preference>(getString(key))
                            pref?.let {
                                val parent = it.parent
                                if (parent != null) {
                                    parent.removePreference(pref)
                                    // The parent is recorded so that each detached entry stays
                                    // paired with the group it came from.
                                    prefPack.removedPreferences.add(Pair(pref, parent))
                                }
                            }
                        }
                    }
                }
            }
        }

        // This is true only when the package resolves. With no activity attached, the check yields
        // false.
        val installedPurchasedLwp = activity?.packageManager?.let {
            try {
                PackageUtils.getPackageInfo(it, "com.tordevan.evtarel")
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            }
        } ?: false

        if (installedPurchasedLwp)
            preferenceScreen.removePreferenceRecursively(getString(R.string.key_get_lwp))

        val context = requireContext()
        // Only in a debuggable build, every preference that implements Visitor is visited with the
        // billing repository singleton.
        if (isDebuggable(context)) {
            (preferenceManager.preferenceScreen?.allPreferences ?: emptySequence()).forEach { pref ->
                (pref as? Visitor)?.visit(BillingRepository.getInstance(context))
            }
        }
    }

    override fun onResume() {
        // Checked here so that coming back from the system settings screen reflects any change to
        // notification access.
        super.onResume()
        updateNotificationAccessDisabledPreference()
    }

    // Offers notification access only while it is enabled in settings and not yet granted.
    fun updateNotificationAccessDisabledPreference() {
        val context = requireContext()
        // Before Lollipop the entry is never offered. On later versions the secure setting holds
        // colon-separated flattened component names, and the entry is needed if that list is blank
        // or if no name's package equals this app's package. For example,
        // "pkg.a/pkg.a.Svc:pkg.b/pkg.b.Svc" read by package pkg.b gives false. A name that cannot
        // be parsed never matches.
        val shouldUseNotifications: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            if (MetaDataSources.NOTIFICATION_LISTENER.isEnabled(sharedPref)) {
                val listeners = Settings.Secure.getString(
                    context.contentResolver,
                    "enabled_notification_listeners"
                ) ?: ""
                listeners.isBlank()
                        || (listeners.split(":")).none {
                    context.packageName == ComponentName.unflattenFromString(it)?.packageName
                }
            } else {
                false
            }
        } else
            false

        // When access is needed, a click goes to ScreenEventDispatcher; otherwise the entry is
        // detached. After it is detached, later calls find no entry and do nothing.
        findPreference<Preference>(getString(R.string.key_enableNotificationAccess))?.apply {
            if (shouldUseNotifications)
                onPreferenceClickListener = ScreenEventDispatcher(3, this@MainPrefsFragment)
            else
                parent?.removePreference(this)
        }
    }

    companion object {
        const val ZERO = 0
    }

}
