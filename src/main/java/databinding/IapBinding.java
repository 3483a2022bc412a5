/*
 * Holds the purchase screen's root layout, its two pack cards and its loading overlay. All four
 * fields are final and set once by the constructor, so a new layout needs a new binding.
 */
package databinding;

import android.widget.FrameLayout;

import com.tordevan.evtarel.settings.PurchaseItemCardView;

/** The views of iap_activity that the purchase screen keeps (what view binding generates). */
public final class IapBinding {
    public final FrameLayout rootView;
    public final PurchaseItemCardView packACard;
    public final PurchaseItemCardView packBCard;
    public final FrameLayout loadingView;

    public IapBinding(FrameLayout rootView, PurchaseItemCardView packACard, PurchaseItemCardView packBCard, FrameLayout loadingView) {
        this.rootView = rootView;
        this.packACard = packACard;
        this.packBCard = packBCard;
        this.loadingView = loadingView;
    }
}
