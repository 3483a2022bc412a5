/*
 * Looks up the purchase card's child views once, so that callers can reach them as fields.
 */
package com.tordevan.audioglowfs.databinding;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.tordevan.audioglowfs.R;

/** The views of purchase_item_card_view, merged into a PurchaseItemCardView (what view binding generates). */
public final class PurchaseItemCardViewBinding {
    public final TextView title;
    public final TextView subtitle;
    public final TextView price;
    public final KenBurnsView image1;
    public final KenBurnsView image2;
    public final ViewSwitcher viewSwitcher;

    private PurchaseItemCardViewBinding(View root) {
        // findViewById returns null for an id that is not under root, so any of these fields may
        // be null.
        title = root.findViewById(R.id.title);
        subtitle = root.findViewById(R.id.subtitle);
        price = root.findViewById(R.id.price);
        image1 = root.findViewById(R.id.image1);
        image2 = root.findViewById(R.id.image2);
        viewSwitcher = root.findViewById(R.id.viewSwitcher);
    }

    public static PurchaseItemCardViewBinding bind(View root) {
        // Keeps only the children it finds, not the root itself.
        return new PurchaseItemCardViewBinding(root);
    }
}
