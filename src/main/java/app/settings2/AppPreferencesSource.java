/*
 * Gives callers an application Context and a SharedPreferences store.
 */
package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;

public interface AppPreferencesSource {
    Context getAppContext();

    SharedPreferences getSharedPreferences();
}
