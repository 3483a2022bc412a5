/*
 * Handles clicks on purchase cards in IAPActivity. It reads the ProductDetails that
 * SettingsActionHandler stored as the card's view tag and launches a billing flow for that single
 * product, with the activity hosting the billing UI. A card with no tag, or a tag of another type,
 * only logs a warning and launches nothing.
 */
package app.settings2;

import android.view.View;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.tordevan.evtarel.IAPActivity;

import app.util.Logger;
import app.dorrorix.PurchaseViewModel;
import billing.BillingRepository;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseClickListener implements View.OnClickListener {
    public final IAPActivity owner;

    public PurchaseClickListener(final IAPActivity h) {
        this.owner = h;
    }

    @Override
    public final void onClick(final View view) {
        final IAPActivity owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        final Object tag = view.getTag();
        // A null tag fails the instanceof test, so an untagged card, for example one whose details
        // have not loaded yet, also takes the warning path rather than failing a cast.
        final ProductDetails productDetails = tag instanceof ProductDetails ? ((ProductDetails)tag) : null;
        if (productDetails == null) {
            Logger.warn("Tag of card is not a ProductDetails.");
        }
        else {
            final PurchaseViewModel viewModel = owner.getViewModel();
            viewModel.getClass();
            final BillingRepository repository = viewModel.billingRepository;
            repository.getClass();
            // Builds the billing flow parameters for the product and launches the purchase flow.
            // The outcome arrives at the repository's purchases listener; a client that is not
            // ready launches nothing.
            final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(CollectionsKt.listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                    .build();
            // The purchase result is not returned here; launchBillingFlow only starts the flow.
            repository.billingClient.launchBillingFlow(owner, flowParams);
        }
    }
}
