/*
 * Holds the paused state of BillingRepository.prepareRepository: the repository and a b_2 field
 * named lock, plus the result and label carried between calls.
 */
package billing;

import h6.b_2;

import l5.d_2;
import n5.c;
import n5.e_2;

@e_2(
        c = "com.tordevan.simpleplaybilling.BillingRepository",
        f = "BillingRepository.kt",
        l = {398, 202, 212, 217},
        m = "prepareRepository"
)
public final class PrepareRepositoryContinuation extends c {
    public Object result;
    public int label;

    public PrepareRepositoryContinuation(BillingRepository repository, d_2<? super PrepareRepositoryContinuation> continuation) {
        super((d_2) continuation);
        this.outer = repository;
    }

    public final BillingRepository outer;
    public BillingRepository repo;
    public b_2 lock;

    @Override
    public final Object m(Object r) {
        this.result = r;
        // Sets only the top bit of label, so 2 becomes 0x80000002. It then re-enters
        // prepareRepository with this object as its only state argument.
        this.label |= Integer.MIN_VALUE;
        return BillingRepository.prepareRepository(this.outer, this);
    }
}
