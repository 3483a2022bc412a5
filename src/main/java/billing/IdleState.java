/*
 * Idle billing state with no data, shared through INSTANCE.
 */
package billing;

public final class IdleState extends BillingState {
    public static final IdleState INSTANCE = new IdleState();

    public IdleState() {
        super(0);
    }
}
