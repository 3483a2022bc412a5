/*
 * Holds the instance that BillingRepository.getInstance returns and exposes that instance's
 * purchase states.
 */
package data

import android.content.Context
import billing.BillingRepository

/** The billing repository and its record of owned packs, for readers outside the purchase screen. */
class BillingData(context: Context) {
    @JvmField val repository = BillingRepository.getInstance(context)

    /**
     * A getter, so every read goes to the repository again.
     */
    val inventory get() = repository.purchaseStates
}
