/*
 * Billing state for purchases. The constructor rejects a null owning LiveData but stores neither
 * it nor the product set.
 */
package billing;

import androidx.lifecycle.MutableLiveData;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class PurchasesState extends BillingState {
    public PurchasesState(MutableLiveData<BillingState> owningLiveData, Set<? extends Product> products) {
        super(0);
        Intrinsics.checkNotNullParameter(owningLiveData, "owningLiveData");
    }
}
