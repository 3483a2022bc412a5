package app.settings;

import androidx.preference.Preference;

/**
 * Removes one preference from the fragment's screen each time c() is called.
 */
public final class RemovePreferenceAction extends s5.j_2 implements r5.a_2 {
    public RemovePreferenceAction(MainPrefsFragment fragment, Preference preference) {
        super(0);
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final Object c() {
        fragment.getPreferenceScreen().removePreference(preference);
        // Returns i5.i_2.a as the result value.
        return i5.i_2.a;
    }

    public final MainPrefsFragment fragment;
    public final Preference preference;
}
