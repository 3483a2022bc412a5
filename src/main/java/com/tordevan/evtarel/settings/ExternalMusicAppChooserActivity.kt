/*
 * Shows installed apps in a single-choice list once AppListViewModel delivers them. A tap stores
 * the app's package under the external-app key, returns the name and package as the result, and
 * closes the screen. The adapter checks the row whose package matches the stored one, so reopening
 * the screen shows the earlier pick.
 */
package com.tordevan.evtarel.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckedTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dorrorix.AppListViewModel
import app.dorrorix.AppListViewModel.AppInfo
import app.settings2.ScreenEventDispatcher
import com.tordevan.audioglowfs.R

/**
 * Lists the music players, then the other apps. The one picked becomes the external music app,
 * and is the answer that ExternalMusicAppChooserContract reads.
 */
class ExternalMusicAppChooserActivity : AppCompatActivity() {

    /**
     * Set in onCreate before the list is observed.
     */
    lateinit var recyclerView: RecyclerView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.external_music_app_chooser_activity)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Fullscreen is set and force-not-fullscreen is cleared, so the status bar is hidden.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)

        // The apps are loaded in the background; the list shows once they are in.
        recyclerView = findViewById(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Observed with this activity as the lifecycle owner, so updates stop when the activity is
        // destroyed.
        ViewModelProvider(this)[AppListViewModel::class.java].lists.observe(this, ScreenEventDispatcher(2, this))
    }

    /**
     * Every item counts as handled (true); only Up acts, closing the screen as Back would.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    private fun onListItemClick(app: AppInfo) {
        val prefStringVal = app.packageName
        val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        val key = getString(R.string.key_external_app)
        editor.putString(key, prefStringVal)
        // commit writes synchronously, so the choice is on disk before the result is delivered.
        editor.commit()
        // The caller reads these two extras, so their names must match on both sides.
        setResult(RESULT_OK, Intent().putExtra("EXTRA_MUSIC_APP_NAME", app.appName).putExtra("EXTRA_MUSIC_APP_PACKAGE", prefStringVal))
        finish()
    }

    /** A row an app, the stored one checked. */
    inner class AppListAdapter(music: List<AppInfo>, other: List<AppInfo>, activity: ExternalMusicAppChooserActivity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Music players come first, so positions below music.size are players.
         */
        private val apps = music + other
        /**
         * Read once, when the adapter is built; null when nothing is stored.
         */
        private val stored = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.key_external_app), null)
        /**
         * -1 (UNSET_INDEX) when no app matches, so no row is checked.
         */
        private val checked = apps.indexOfFirst { it.packageName == stored }

        /**
         * The root of the platform layout is a CheckedTextView, which onBindViewHolder casts to.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_single_choice, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val app = apps[position]
            val row = holder.itemView as CheckedTextView
            row.text = app.appName
            row.isChecked = position == checked
            // setCompoundDrawablesRelative draws with the drawable's existing bounds, so they are
            // set first, to the platform icon size.
            val size = resources.getDimensionPixelSize(android.R.dimen.app_icon_size)
            app.icon.setBounds(0, 0, size, size)
            row.setCompoundDrawablesRelative(app.icon, null, null, null)
            row.setOnClickListener { onListItemClick(app) }
        }

        override fun getItemCount() = apps.size
    }

    companion object {
        /** The checked row while the stored app is not in the list (as indexOfFirst answers). */
        const val UNSET_INDEX = -1
    }
}
