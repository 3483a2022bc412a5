package billing;

import androidx.lifecycle.u_2;

import s5.i_2;

public final class LoadingState extends BillingState {
    public LoadingState(u_2<BillingState> owningLiveData) {
        super(0);
        // Only owningLiveData is checked for null.
        i_2.e(owningLiveData, "owningLiveData");
    }
}
