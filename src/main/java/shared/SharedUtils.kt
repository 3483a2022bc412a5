/*
 * Top-level forwarders that Java calls as SharedUtils methods: one goes to the view-binding lookup
 * and the other to the repository's purchase check.
 */
@file:JvmName("SharedUtils")

package shared

import android.view.View
import androidx.viewbinding.ViewBindings
import billing.BillingRepository
import iap.Pack

fun findChildViewById(rootView: View, id: Int): View? = ViewBindings.findChildViewById(rootView, id)

fun isPurchased(pack: Pack, repository: BillingRepository) = repository.isPurchased(pack)
