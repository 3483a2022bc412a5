package billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.u_2;
import androidx.preference.l_2;

import s5.i_2;

public final class SharedIntLiveData extends u_2<Integer> {
    public final SharedPreferences prefs;
    public final String key;

    public SharedIntLiveData(Context context, String key) {
        super();
        i_2.e(context, "context");
        i_2.e(key, "key");
        this.key = key;

        // Uses the file named by l_2.b(context) with mode 0, which is MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(l_2.b(context), 0);
        // prefs and key must be assigned first, because the overridden i writes them. A missing
        // key starts at 0.
        i(prefs.getInt(key, 0));
    }

    public final Integer getCurrentValue() {
        Object value = this.e;
        // A never-set value reads as 0 instead of null.
        Integer integer = (Integer) (value == LiveData.j_3 ? null : value);
        return integer == null ? 0 : integer.intValue();
    }

    @Override
    public final void i(Integer value) {
        super.i(value);
        // A null value updates observers but leaves the stored int unchanged.
        if (value != null) {
            prefs.edit()
                    .putInt(key, value)
                    .apply();
        }
    }
}
