/*
 * Observes a stream of booleans. On each change it looks the message view up again through the
 * activity and switches it between visible and gone, so when hidden it also gives up its layout
 * space.
 */
package status;

import android.view.View;

import androidx.lifecycle.Observer;

import com.tordevan.audioglowfs.R;
import com.tordevan.evtarel.IAPActivity;

/** Thanks a buyer on the purchase screen: its secondary message shows while any pack is owned. */
public final class StatusObserver implements Observer<Boolean> {
    public final IAPActivity activity;

    public StatusObserver(IAPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean anyPackOwned) {
        activity.findViewById(R.id.secondary_message).setVisibility(anyPackOwned ? View.VISIBLE : View.GONE);
    }
}
