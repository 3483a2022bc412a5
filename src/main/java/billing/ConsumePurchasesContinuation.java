/*
 * Holds the paused state of BillingRepository.consumePurchases: the repository, the purchase
 * iterator and the current purchase, plus the result and label carried between calls.
 */
package billing;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;

import l5.d_2;
import n5.c;
import n5.e_2;

@e_2(
        c = "com.tordevan.simpleplaybilling.BillingRepository",
        f = "BillingRepository.kt",
        l = 301,
        m = "consumePurchases"
)
public final class ConsumePurchasesContinuation extends c {
    public Object result;
    public int label;

    public ConsumePurchasesContinuation(BillingRepository repository, d_2<? super ConsumePurchasesContinuation> continuation) {
        super((d_2) continuation);
        this.outer = repository;
    }

    public final BillingRepository outer;
    public BillingRepository repo;
    public Iterator purchaseIterator;
    public Purchase purchase;

    @Override
    public final Object m(Object r) {
        this.result = r;
        // Sets only the top bit of label and keeps the lower bits, so 1 becomes 0x80000001. Then
        // consumePurchases is re-entered with this object and null as its second argument.
        this.label |= Integer.MIN_VALUE;
        return BillingRepository.consumePurchases(this.outer, null, this);
    }
}
