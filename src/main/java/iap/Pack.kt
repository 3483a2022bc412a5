/*
 * Each constant's sku is the product id that getId hands to the billing repository, which buys and
 * tracks the pack by that id.
 */
package iap

import billing.Product

/** The two packs sold in the app, one-time products: Strings and Aurora; Phosphor and Ether. */
enum class Pack(@JvmField val sku: String) : Product {
    MICROTONEMS("com.tordevan.audioglowfs.microtonems"),
    PHOSPHOR_AND_ETHER("com.tordevan.audioglowfs.phosphor_and_ether");

    override fun getId() = sku

    /** A pack keeps no state of its own: its ownership is the repository's. */
    override fun reset() {}
}
