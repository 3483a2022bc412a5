package billing;

/**
 * Billing state of the BillingRepository, which is exposed as LiveData on BillingRepository.
 */
public abstract class BillingState {
    // Not meant to be called; subclasses use BillingState(int).
    public BillingState() {
        throw null;
    }

    /**
     * The marker value is ignored. Every subclass shown passes 0.
     */
    public BillingState(int marker) {
    }
}
