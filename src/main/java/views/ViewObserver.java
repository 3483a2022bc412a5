/*
 * Acts only on positive values: the card is hidden and stops taking clicks. Nothing here shows the
 * card again if the value later drops.
 */
package views;

import android.view.View;

import androidx.lifecycle.Observer;

import com.tordevan.evtarel.settings.PurchaseItemCardView;

/** Hides a pack's card on the purchase screen (id 1) once its ownership state says owned. */
public final class ViewObserver implements Observer<Integer> {
    public final PurchaseItemCardView card;

    public ViewObserver(int id, PurchaseItemCardView card) {
        this.card = card;
    }

    @Override
    public void onChanged(Integer ownership) {
        if (ownership > 0) {
            card.setVisibility(View.GONE);
            card.setClickable(false);
        }
    }
}
