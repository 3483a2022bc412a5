/*
 * A Java-callable forwarder to the repository's purchase check that accepts any Product.
 */
@file:JvmName("Extensions")

package util

import billing.BillingRepository
import billing.Product

fun hasPurchased(product: Product, repository: BillingRepository) = repository.isPurchased(product)
