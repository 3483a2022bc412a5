/*
 * Turns a billing state into the text message shown for it. An idle state gives an empty string, a
 * PurchasesState gives the slow-transaction string, and a LoadingState gives the query-failed
 * string. It works as an androidx Function, so it can map each value a LiveData emits.
 */
package app.dorrorix;

import android.app.Application;

import com.tordevan.audioglowfs.R;

import billing.IdleState;
import billing.LoadingState;
import billing.PurchasesState;

import androidx.arch.core.util.Function;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Maps a billing state to the purchase message shown for it.
 */
public final class PurchaseMessageMapper<I, O> implements Function {
    /**
     * The strings are read from this application's resources.
     */
    public final Application application;

    public PurchaseMessageMapper(Application application) {
        this.application = application;
    }

    @Override
    public Object apply(Object input) {
        String message;
        Object billingState = input;
        // Idle is matched by equality with its single instance, and it yields an empty message.
        if (Intrinsics.areEqual(billingState, IdleState.INSTANCE)) {
            message = "";
        } else if (billingState instanceof PurchasesState) {
            message = this.application.getString(R.string.purchase_slow_transaction);
            // Throws if the resource lookup returned null.
            Intrinsics.checkNotNullExpressionValue(message, "application.getString(R.\u2026urchase_slow_transaction)");
        } else {
            // Any other input throws here, and that includes null, since null matches none of the
            // three branches.
            if (!(billingState instanceof LoadingState)) {
                throw new NoWhenBranchMatchedException();
            }
            message = this.application.getString(R.string.purchase_query_failed);
            Intrinsics.checkNotNullExpressionValue(message, "application.getString(R.\u2026ng.purchase_query_failed)");
        }


        return message;
    }
}
