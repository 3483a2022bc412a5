/*
 * An Integer LiveData backed by the default SharedPreferences. It starts from the int stored under
 * key, or 0 if none is stored. Every non-null value set afterwards is also written back with
 * apply, which does not block.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

public final class SharedIntLiveData extends MutableLiveData<Integer> {
    public final SharedPreferences prefs;
    public final String key;

    public SharedIntLiveData(Context context, String key) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setValue(prefs.getInt(key, 0));
    }

    public final Integer getCurrentValue() {
        Integer integer = getValue();
        // A null value reads as 0, which matches the default used when loading.
        return integer == null ? 0 : integer.intValue();
    }

    @Override
    public final void setValue(Integer value) {
        super.setValue(value);
        // A null value is still published to observers but leaves the stored preference unchanged.
        if (value != null) {
            prefs.edit()
                    .putInt(key, value)
                    .apply();
        }
    }
}
