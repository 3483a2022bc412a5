/*
 * Declares one callback that receives a BillingRepository to act on.
 */
package evtarel.visit;

import billing.BillingRepository;

public interface Visitor {
    void visit(BillingRepository billingRepository);
}
