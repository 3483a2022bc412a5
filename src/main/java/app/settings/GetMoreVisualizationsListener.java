package app.settings;

import android.content.Intent;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.tordevan.evtarel.IAPActivity;
import com.tordevan.audioglowfs.R;

/**
 * A preference click listener that opens the purchase screen, and an observer that removes the preference once a
 * purchase state is observed.
 */
public final class GetMoreVisualizationsListener implements Preference.OnPreferenceClickListener, Observer<Boolean> {

    public final MainPrefsFragment settingsFragment;

    /**
     * Constructs the listener.
     *
     * @param settingsFragment The settings fragment whose preference will react to pack availability or clicks.
     */
    public GetMoreVisualizationsListener(MainPrefsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        settingsFragment.startActivity(new Intent(settingsFragment.getContext(), IAPActivity.class));
        // Returning true reports the click as handled.
        return true;
    }

    @Override
    public final void onChanged(Boolean allPacksPurchased) {
        // Unboxing throws NullPointerException if a null value arrives, before the preference is
        // touched.
        if (!allPacksPurchased.booleanValue()) return;
        Preference getMoreVisualizationsPref = settingsFragment.findPreference(settingsFragment.getString(R.string.key_get_more_visualizations));
        // The preference may already be gone from an earlier change, so later values do nothing.
        if (getMoreVisualizationsPref != null) {
            settingsFragment.getPreferenceScreen().removePreference(getMoreVisualizationsPref);
        }
    }
}
