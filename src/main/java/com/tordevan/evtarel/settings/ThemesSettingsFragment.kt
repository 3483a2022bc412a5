/*
 * Lists the activity's themes under a header row and lets the user toggle each theme's rotation
 * flag or open an editor for it. The adapter shows position 0 as a category header and maps each
 * later position to the theme one index back. Tapping a row flips the flag on the shared Theme
 * object itself. Tapping the settings button copies every theme field into temporary preference
 * keys, stores the theme on the activity and shows ThemePrefsFragment. Changes are persisted only
 * through the activity's saveThemes call in onPause, and onResume rebinds every row.
 */
package com.tordevan.evtarel.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordevan.evtarel.core.themeserialization.Theme
import com.tordevan.evtarel.core.themeserialization.Themes
import com.tordevan.audioglowfs.R
import keys.TMP_SECONDARY_COLOR_KEYS
import app.settings.ThemePrefsFragment

class ThemesSettingsFragment : Fragment() {

    lateinit var viewManager: LinearLayoutManager
    lateinit var viewAdapter: ThemesAdapter

    /**
     * Holds the list by reference, so rotation toggles made through the holders change the same
     * Theme objects that the activity later saves.
     */
    inner class ThemesAdapter(
            private val themes: List<Theme>,
            val context: Context
    )
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The extra item is the header, so an empty theme list still shows one row.
         */
        override fun getItemCount() = themes.size + 1

        override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (holder is CategoryViewHolder) {
                holder.titleView.text = context.getString(R.string.choose_themes)
            } else if (holder is ThemeViewHolder) {
                // Position 1 is the first theme, hence the minus one.
                val theme = themes[i - 1]
                holder.theme = theme
                theme?.let {
                    holder.paletteView.setTheme(it)
                    holder.titleView.text = it.name
                    holder.checkBox.isChecked = it.inRotation
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 0) {
                val rowView = LayoutInflater.from(parent.context).inflate(
                        R.layout.cloned_preference_category_material, parent, false)
                val title = rowView.findViewById<TextView>(android.R.id.title)
                return CategoryViewHolder(rowView, title)
            } else {
                val rowView = LayoutInflater.from(parent.context).inflate(
                        R.layout.theme_list_item, parent, false)
                val title = rowView.findViewById<TextView>(android.R.id.title)
                val checkBox = rowView.findViewById<CheckBox>(android.R.id.checkbox)
                val paletteView =
                        rowView.findViewById<PaletteView>(R.id.paletteView)
                val editButton = rowView.findViewById<AppCompatImageButton>(R.id.settings_button)
                return ThemeViewHolder(rowView, title, checkBox, paletteView, editButton)
            }
        }
    }

    class CategoryViewHolder(rowView: View, val titleView: TextView) :
            RecyclerView.ViewHolder(rowView)

    /**
     * Declared inner so onClick can reach the fragment's activity and this fragment when opening
     * the editor.
     */
    inner class ThemeViewHolder(
            val rowView: View,
            val titleView: TextView,
            val checkBox: CheckBox,
            val paletteView: PaletteView,
            val settingsButton: AppCompatImageButton
    ) : RecyclerView.ViewHolder(rowView), View.OnClickListener {

        /**
         * Null until the holder is bound, and onClick ignores taps before then.
         */
        var theme: Theme? = null

        init {
            rowView.setOnClickListener(this)
            settingsButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val theme = theme ?: return
            if (v === rowView) {
                // Only the object and the checkbox change here; nothing is stored until onPause.
                theme.inRotation = !theme.inRotation
                checkBox.isChecked = theme.inRotation
            } else if (v === settingsButton) {
                // Assumes the host is a PrefsActivity; any other host throws ClassCastException,
                // as it does in onCreateView.
                val activity = activity as PrefsActivity
                activity.editedTheme = theme ?: return
                PreferenceManager.getDefaultSharedPreferences(activity).edit().apply {
                    putString(activity.getString(R.string.key_tmp_theme_name), theme.name)
                    putInt(activity.getString(R.string.key_tmp_theme_artistColor), theme.artistNameColor)
                    putInt(activity.getString(R.string.key_tmp_theme_trackColor), theme.trackNameColor)
                    putBoolean(activity.getString(R.string.key_tmp_theme_trackUseModMain),
                            theme.trackNameUseModifiedMainColor)
                    putInt(activity.getString(R.string.key_tmp_theme_mainColor), theme.mainColor)
                    // The count is written first, then one key per color. For example, three
                    // colors fill indices 0 to 2 of TMP_SECONDARY_COLOR_KEYS, so the count must
                    // not exceed that array's size.
                    putInt(activity.getString(R.string.key_tmp_theme_numSecondary),
                            theme.secondaryColors.count)
                    for (i in 0 until theme.secondaryColors.count) {
                        putInt(activity.getString(TMP_SECONDARY_COLOR_KEYS[i]), theme.secondaryColors[i])
                    }
                    putInt(activity.getString(R.string.key_tmp_theme_backgroundColor), theme.backgroundColor)
                    putBoolean(
                            activity.getString(R.string.key_tmp_theme_eqBarsMonochrome),
                            theme.eqBarsMonochrome
                    )
                    putBoolean(activity.getString(R.string.key_tmp_theme_rgWashout),
                            theme.retroColorWashout)
                    putBoolean(activity.getString(R.string.key_tmp_theme_rgOmitSecondary),
                            theme.retroOmitSecondaryColor)
                    putBoolean(activity.getString(R.string.key_tmp_theme_auBright),
                            theme.auroraBright)
                    putBoolean(activity.getString(R.string.key_tmp_theme_stMonochrome),
                            theme.stringsMonochrome)
                    putBoolean(activity.getString(R.string.key_tmp_theme_phMonochrome),
                            theme.phosphorMonochrome)
                    putBoolean(activity.getString(R.string.key_tmp_theme_etMonochrome),
                            theme.etherMonochrome)
                    putBoolean(activity.getString(R.string.key_tmp_theme_swirlsMonochrome),
                            theme.swirlsMonochrome)
                }.apply()

                // SharedPreferences.apply updates the in-memory values before returning and writes
                // to disk later, so the editor shown here can already read the temporary keys.
                activity.showFragment(this@ThemesSettingsFragment, ThemePrefsFragment())
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.themes_fragment, container, false)
        viewManager = LinearLayoutManager(context)

        val activity = activity as PrefsActivity
        val themes: Themes = activity.currentThemes
        val themeList: List<Theme> = themes.themes
        val context = requireContext()
        viewAdapter = ThemesAdapter(themeList, context)

        rootView.findViewById<RecyclerView>(R.id.list).apply {
            setHasFixedSize(true)
            setLayoutManager(viewManager)
            setAdapter(viewAdapter)
        }

        return rootView
    }

    /**
     * Saving on every pause persists rotation toggles whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        (activity as PrefsActivity).saveThemes()
    }

    override fun onResume() {
        super.onResume()
        // Rebinding every row picks up any change made to the Theme objects while this fragment
        // was paused.
        viewAdapter.notifyDataSetChanged()
    }
}
