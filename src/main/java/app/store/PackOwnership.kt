/*
 * Answers whether the given purchase states count a pack as owned.
 */
package app.store

import billing.PurchaseStates
import iap.Pack

fun isPackOwned(pack: Pack, inventory: PurchaseStates) = inventory.isOwned(pack)
