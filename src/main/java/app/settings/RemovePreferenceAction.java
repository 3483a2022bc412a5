/*
 * Zero-argument Kotlin function that, when invoked, removes the captured preference from the
 * captured fragment's preference screen and returns Unit.
 */
package app.settings;

import androidx.preference.Preference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RemovePreferenceAction extends Lambda<Unit> implements Function0<Unit> {
    public RemovePreferenceAction(MainPrefsFragment fragment, Preference preference) {
        // Arity 0 matches Function0, whose invoke this class fulfils.
        super(0);
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final Unit invoke() {
        fragment.getPreferenceScreen().removePreference(preference);
        return Unit.INSTANCE;
    }

    public final MainPrefsFragment fragment;
    public final Preference preference;
}
