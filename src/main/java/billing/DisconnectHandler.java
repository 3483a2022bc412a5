/*
 * Wraps BillingRepository.onDisconnect as a no-argument function. When invoked, it reads
 * reconnectAttempts from the bound repository and launches OnDisconnectLambda in the repository's
 * coroutineScope only while that count is at most 5.
 */
package billing;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DisconnectHandler extends FunctionReferenceImpl implements Function0 {
    public DisconnectHandler(BillingRepository billingRepository) {
        super(0, billingRepository, BillingRepository.class, "onDisconnect", "onDisconnect()V", 0);
    }

    @Override
    public final Object invoke() {
        BillingRepository clientManager = (BillingRepository) this.receiver;
        // The bound is inclusive: counts 0 through 5 launch another attempt, while 6 or more
        // launch nothing and still return Unit.
        if (clientManager.reconnectAttempts <= 5) {
            BuildersKt.launch(clientManager.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OnDisconnectLambda(clientManager));
        }
        return Unit.INSTANCE;
    }
}
