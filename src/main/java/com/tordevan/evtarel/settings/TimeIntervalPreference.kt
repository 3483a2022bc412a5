/*
 * Adds an on/off switch to the row of a seek bar preference. The switch's changes pass through the
 * same listener as the bar's, and updateInterval shows the summary in seconds.
 */
package com.tordevan.evtarel.settings

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SeekBarPreference
import app.settings.TimeIntervalChangeListener
import com.tordevan.audioglowfs.R

/**
 * An interval in steps of five seconds, with a switch beside the seek bar: 0 is off, and turning
 * the switch on again brings back the last interval.
 */
class TimeIntervalPreference(context: Context, attrs: AttributeSet?) : SeekBarPreference(context, attrs) {

    /** The last interval that was not off (at first the screens' default). */
    var interval = 6

    var switchView: CompoundButton? = null
        private set

    init {
        onPreferenceChangeListener = TimeIntervalChangeListener(this)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val row = holder.findViewById(R.id.seekbar).parent as ViewGroup
        // Reuses a switch already at the end of the row, so rebinding a recycled row does not add
        // another.
        val switch = row.getChildAt(row.childCount - 1) as? CompoundButton
            ?: SwitchCompat(context).also { row.addView(it) }
        switchView = switch
        // Removes the listener before setting isChecked, so restoring the state does not write a
        // value.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = value != 0
        switch.setOnCheckedChangeListener { _, on ->
            val steps = if (on) interval else 0
            // Changes the value only if the listener accepts it: switching on gives interval,
            // switching off gives 0.
            if (callChangeListener(steps)) value = steps
        }
    }

    fun updateInterval(steps: Int?) {
        // One step is five seconds, so 6 steps shows 30; null or 0 shows the off text.
        summary = if (steps == null || steps == 0) context.getString(R.string.interval_off)
        else context.getString(R.string.interval_every, steps * 5)
    }
}
