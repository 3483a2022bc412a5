/*
 * Bridges BillingClient connection callbacks to a waiting CancellableContinuation. Setup
 * completion resumes it with the BillingResult. A lost service connection first runs the
 * disconnect callback and then resumes it with null. Both paths act only while the continuation is
 * still active, so a callback arriving after it has resumed or been cancelled does nothing.
 */
package billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

public final class ResultCallbackAdapter implements BillingClientStateListener {
    public final CancellableContinuation<BillingResult> resultChannel;
    public final Function0<Unit> disconnectCallback;

    public ResultCallbackAdapter(CancellableContinuation<BillingResult> resultChannel, DisconnectHandler disconnectCallback) {
        this.resultChannel = resultChannel;
        this.disconnectCallback = disconnectCallback;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        if (this.resultChannel.isActive()) {
            try {
                resultChannel.resumeWith(result);
            } catch (Throwable e) {
                // Any Throwable from resumeWith is caught and passed to createFailure, and the
                // result is dropped, so this callback never throws back into the billing client.
                ResultKt.createFailure(e);
            }
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        if (resultChannel.isActive()) {
            disconnectCallback.invoke();
            try {
                resultChannel.resumeWith(null);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }
}
