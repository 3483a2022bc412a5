/*
 * Loading billing state. The constructor rejects a null owning LiveData but keeps no reference to
 * it.
 */
package billing;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

public final class LoadingState extends BillingState {
    public LoadingState(MutableLiveData<BillingState> owningLiveData) {
        super(0);
        Intrinsics.checkNotNullParameter(owningLiveData, "owningLiveData");
    }
}
