package billing;

import androidx.lifecycle.u_2;

import java.util.Set;

import s5.i_2;

public final class PurchasesState extends BillingState {
    public PurchasesState(u_2<BillingState> owningLiveData, Set<? extends Product> products) {
        super(0);
        // Only owningLiveData is checked for null.
        i_2.e(owningLiveData, "owningLiveData");
    }
}
