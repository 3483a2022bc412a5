package billing;

public final class DisconnectHandler extends s5.h_2 implements r5.a_2 {
    public DisconnectHandler(BillingRepository billingRepository) {
        super(0, billingRepository, BillingRepository.class, "onDisconnect", "onDisconnect()V", 0);
    }

    @Override
    public final Object c() {
        // this.f holds the repository passed to the super constructor.
        BillingRepository clientManager = (BillingRepository) this.f;
        // Reconnection is launched only while reconnectAttempts is at most 5. Beyond that,
        // disconnects start nothing.
        if (clientManager.reconnectAttempts <= 5) {
            w3.a_2.h(clientManager.coroutineScope, null, new OnDisconnectLambda(clientManager, null), 3);
        }
        return i5.i_2.a;
    }
}
