package app.dorrorix;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.h0_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.u_2;

import billing.BillingRepository;
import billing.BillingState;
import billing.Product;

import util.Extensions;

public final class PurchaseViewModel extends androidx.lifecycle.a_2 {

    public final BillingRepository billing;

    public final s_2<String> message;
    public final s_2 status;
    public final u_2 products;

    public boolean hasPurchased(Product inAppSku) {
        return Extensions.hasPurchased(inAppSku, billing);
    }

    public PurchaseViewModel(Application application) {
        super(application);

        BillingRepository.Companion companion = BillingRepository.Companion;
        Context applicationContext = application.getApplicationContext();
        // The repository is obtained with the application context rather than an activity context.
        billing = Extensions.getInstance(companion, applicationContext);

        u_2<BillingState> state = billing.billingState;

        PurchaseMessageMapper purchaseMessageMapper = new PurchaseMessageMapper<>(application);

        message = new s_2<>();
        // message follows billingState through PurchaseMessageMapper. That mapper throws for any
        // state type it has no branch for.
        message.j(state, new h0_2(message, purchaseMessageMapper));
        // These are the repository's own objects, assigned by reference.
        status = billing.status;
        products = billing.products;
    }
}
