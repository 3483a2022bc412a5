/*
 * Dialog button handler that turns off the notification-listener metadata source by writing false
 * under that source's preference key, then runs the caller's callback.
 */
package app.metadata;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DisableNotificationListener implements DialogInterface.OnClickListener {
    public DisableNotificationListener(Context context, Function0<Unit> disabledCallback) {
        this.context = context;
        this.disabledCallback = disabledCallback;
    }

    public final Context context;
    public final Function0<Unit> disabledCallback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MetaSourceUtilKt.sourceKey(MetaDataSources.NOTIFICATION_LISTENER), false);
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // callback already sees the disabled value.
        editor.apply();
        disabledCallback.invoke();
    }
}
