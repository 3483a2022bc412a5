/*
 * Dialog button handler that opens the address held in the privacyPolicyUrl string resource with
 * an ACTION_VIEW intent, so the system picks a viewer. The button index is ignored.
 */
package app.metadata;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tordevan.audioglowfs.R;

public final class PrivacyPolicyListener implements DialogInterface.OnClickListener {
    public PrivacyPolicyListener(Context context) {
        this.context   = context;
    }

    public final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(context.getString(R.string.privacyPolicyUrl)));
        context.startActivity(intent);
    }
}
