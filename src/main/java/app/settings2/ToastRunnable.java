/*
 * Shows a toast of a string resource through IAPActivity, long (1) when longDuration is true and
 * short (0) otherwise. It is meant to be posted, as SettingsActionHandler does through
 * runOnUiThread.
 */
package app.settings2;

import android.content.Context;
import android.widget.Toast;

import com.tordevan.evtarel.IAPActivity;

public final class ToastRunnable implements Runnable {
    public final IAPActivity activity;
    public final int messageRes;
    public final boolean longDuration;

    public ToastRunnable(final IAPActivity elements, final int i, final boolean b) {
        this.activity = elements;
        this.messageRes = i;
        this.longDuration = b;
    }

    @Override
    public final void run() {
        final Context context = this.activity;
        Toast.makeText(context, context.getString(this.messageRes), this.longDuration ? 1 : 0).show();
    }
}
