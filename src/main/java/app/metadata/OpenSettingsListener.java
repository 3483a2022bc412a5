/*
 * Dialog button handler that opens the system notification-listener settings screen from the
 * stored context, whichever button was pressed.
 */
package app.metadata;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public OpenSettingsListener(Context context) {
        this.context   = context;
    }

    public final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

}
