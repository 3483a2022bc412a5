package app.dorrorix;

import android.app.Application;

import com.tordevan.audioglowfs.R;

import billing.IdleState;
import billing.LoadingState;
import billing.PurchasesState;

import s5.i_2;

/**
 * Maps a billing state to the purchase message shown for it.
 */
public final class PurchaseMessageMapper<I, O> implements l.a_2 {
    public final Application application;

    public PurchaseMessageMapper(Application application) {
        this.application = application;
    }

    @Override
    public Object apply(Object input) {
        String message;
        Object billingState = input;
        if (i_2.a(billingState, IdleState.INSTANCE)) {
            message = "";
        } else if (billingState instanceof PurchasesState) {
            message = this.application.getString(R.string.purchase_slow_transaction);
            i_2.d(message, "application.getString(R.\u2026urchase_slow_transaction)");
        } else {
            if (!(billingState instanceof LoadingState)) {
                throw new i5.c();
            }
            message = this.application.getString(R.string.purchase_query_failed);
            i_2.d(message, "application.getString(R.\u2026ng.purchase_query_failed)");
        }


        return message;
    }
}
