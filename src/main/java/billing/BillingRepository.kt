/*
 * Keeps each pack's ownership in step with Google Play Billing. prepareRepository connects under a
 * mutex, reads the owned purchases into PurchaseStates, then publishes the packs' product details
 * to products. New purchases arrive through onPurchasesUpdated and pass through the same
 * processPurchases, which acknowledges them and writes BOUGHT; importPurchase writes IMPORTED
 * instead. The status live data follows every pack's stored state, while billingState briefly
 * carries messages such as pending purchases before going back to idle. The small suspend-function
 * classes at the end are what screens launch to run preparation, reconnection and the debug reset.
 */
package billing

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import iap.Pack
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The packs' purchases on Google Play's billing service: it connects, reads the packs' prices and
 * the purchases, acknowledges new ones and keeps each pack's ownership in the preferences. The
 * system property `billing.standIn`, a products file, points it at [PlayBillingStandIn] instead.
 */
class BillingRepository private constructor(@JvmField val context: Context) : PurchasesUpdatedListener {
    /**
     * Uses the main dispatcher so that LiveData values set in launched coroutines are set on the
     * main thread, as setValue requires; the SupervisorJob keeps one failed coroutine from
     * cancelling the others.
     */
    @JvmField val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Counts reconnections since the last successful preparation: OnDisconnectLambda increments it
     * before waiting, and prepareRepository sets it back to 0 once the client is ready.
     */
    @JvmField var reconnectAttempts = 0
    /**
     * This repository is passed as the listener to either client, so the results of purchase flows
     * come back to onPurchasesUpdated.
     */
    @JvmField val billingClient: BillingClient = System.getProperty("billing.standIn")
        ?.let { PlayBillingStandIn(File(it), this) }
        ?: BillingClient.newBuilder(context).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()
    /**
     * Messages for the purchase screen; it rests on IdleState between messages (see show).
     */
    @JvmField val billingState = MutableLiveData<BillingState>(IdleState.INSTANCE)
    /**
     * Unset until a preparation gets past connecting; then it holds each pack's details, or an
     * empty map when the details query failed.
     */
    @JvmField val products = MutableLiveData<Map<Product, ProductDetails>>()
    @JvmField val purchaseStates = PurchaseStates(context)
    /** Whether any pack is owned, following each pack's stored state. */
    @JvmField val status = MediatorLiveData<Boolean>().apply {
        // Any change to one pack's state recounts all packs, so a pack stored as either BOUGHT or
        // IMPORTED makes this true.
        for (pack in Pack.values()) addSource(purchaseStates.liveDataFor(pack)) { value = ownedPacks() > 0 }
    }
    /**
     * Serialises prepareRepository so that overlapping calls connect and query one after another;
     * this Mutex is not reentrant, so nothing run under it may call prepareRepository again.
     */
    private val lock = Mutex()

    fun isPurchased(product: Product) = purchaseStates.isOwned(product)

    private fun ownedPacks() = Pack.values().count { isPurchased(it) }

    /** Connects if needed, then reads the purchases and the packs' details. */
    suspend fun prepareRepository() = lock.withLock {
        // Connects only when the client is not ready; a null or non-OK result leaves products and
        // the stored states as they were.
        if (!billingClient.isReady && connect()?.responseCode != BillingResponseCode.OK) return@withLock
        reconnectAttempts = 0
        // All owned purchases are passed with all set, so a BOUGHT pack missing from Play's answer
        // loses ownership; a failed query gives null, which skips this step and keeps the stored
        // states.
        queryPurchases()?.let { processPurchases(it, true) }
        // Asks for one INAPP product per pack, by its sku.
        val params = QueryProductDetailsParams.newBuilder().setProductList(Pack.values().map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it.sku).setProductType(ProductType.INAPP).build()
        }).build()
        // The callback resumes the coroutine with the result and the list as a pair.
        val (result, details) = suspendCoroutine { c ->
            billingClient.queryProductDetailsAsync(params) { r, list -> c.resume(r to list) }
        }
        // an empty map tells the purchase screen that the query failed
        products.value = if (result.responseCode != BillingResponseCode.OK) emptyMap()
        else details.mapNotNull { d -> packFor(d.productId)?.let { it to d } }.toMap()
    }

    /**
     * Cancellable, unlike the other bridges here, so cancelling the caller ends the wait for the
     * connection.
     */
    private suspend fun connect(): BillingResult? = suspendCancellableCoroutine {
        billingClient.startConnection(ResultCallbackAdapter(it, DisconnectHandler(this)))
    }

    /**
     * Null when the response is not OK, so callers can tell a failed query from an empty one.
     */
    private suspend fun queryPurchases(): List<Purchase>? = suspendCoroutine { c ->
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()) { r, list ->
            c.resume(list.takeIf { r.responseCode == BillingResponseCode.OK })
        }
    }

    /** Owns the bought packs; when [all] purchases are given, a pack bought here and missing from them is no longer owned. */
    private suspend fun processPurchases(purchases: List<Purchase>, all: Boolean) {
        val pending = HashSet<Product>()
        val bought = HashSet<Product>()
        // Worked example with all true: stored A=BOUGHT and B=IMPORTED, and the only purchase is C
        // in state PURCHASED. C becomes BOUGHT, A becomes NOT_OWNED, and B stays IMPORTED, since
        // only BOUGHT is cleared.
        for (purchase in purchases) {
            // Product ids that match no pack are dropped.
            val packs = purchase.products.mapNotNull { packFor(it) }
            if (purchase.purchaseState == Purchase.PurchaseState.PENDING) pending += packs
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            bought += packs
            // Each acknowledgement is awaited before the next purchase is handled.
            if (!purchase.isAcknowledged) acknowledgePurchases(purchase)
        }
        for (pack in Pack.values()) {
            val state = purchaseStates.liveDataFor(pack)
            // When all is false, as for the partial list of a purchase update, a pack not in
            // bought keeps its state.
            if (pack in bought) state.value = BOUGHT else if (all && state.currentValue == BOUGHT) state.value = NOT_OWNED
        }
        // Pending packs are reported once per call, after the states are written.
        if (pending.isNotEmpty()) show(PurchasesState(billingState, pending))
    }

    private suspend fun acknowledgePurchases(purchase: Purchase) = suspendCoroutine { c ->
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params) { c.resume(it) }
    }

    /** Shows [state]'s message to the screens observing now, then goes back to idle. */
    private fun show(state: BillingState) {
        // setValue notifies the active observers at once on the main thread, so they get the
        // message before idle replaces it; observers that start later see only idle.
        billingState.value = state
        billingState.value = IdleState.INSTANCE
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // A null list on OK counts as empty. The work is launched in a coroutine because
        // processPurchases suspends to acknowledge.
        if (result.responseCode == BillingResponseCode.OK) coroutineScope.launch { processPurchases(purchases.orEmpty(), false) }
        else show(LoadingState(billingState))
    }

    /** Owns the pack of [sku], bought in the other edition. */
    fun importPurchase(sku: String) {
        // An sku that matches no pack changes nothing.
        purchaseStates.liveDataFor(packFor(sku) ?: return).value = IMPORTED
    }

    /** Debug builds: consumes every purchase so that the packs can be bought again; false when there was none. */
    suspend fun consumePurchases(): Boolean {
        // Connects and refreshes first; the query below runs after the lock is released, and a
        // failed query counts as no purchases.
        prepareRepository()
        val purchases = queryPurchases().orEmpty()
        // Consumes the purchases one at a time, each awaited before the next.
        for (purchase in purchases) suspendCoroutine { c ->
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { r, _ -> c.resume(r) }
        }
        // Resets every pack, IMPORTED ones included. With no purchases the packs are still reset
        // and the result is false.
        for (pack in Pack.values()) purchaseStates.liveDataFor(pack).value = NOT_OWNED
        return purchases.isNotEmpty()
    }

    private fun packFor(sku: String) = Pack.values().find { it.sku == sku }

    companion object {
        /**
         * The stored values; isOwned treats any value above 0 as owned.
         */
        const val NOT_OWNED = 0
        const val BOUGHT = 1
        const val IMPORTED = 2

        private var instance: BillingRepository? = null

        /** The application's repository (a new application, as each test has, gets a new one). */
        @Synchronized
        fun getInstance(context: Context): BillingRepository {
            val application = context.applicationContext
            // The cached repository is reused only for the very same application object (===); any
            // other application replaces it.
            return instance?.takeIf { it.context === application } ?: BillingRepository(application).also { instance = it }
        }
    }
}

/** Each pack's ownership, kept in the preferences under its sku: [BillingRepository.NOT_OWNED], BOUGHT or IMPORTED. */
class PurchaseStates(context: Context) {
    /**
     * Builds one live data per pack, from the pack's id, once when this object is created.
     */
    private val states = Pack.values().associateWith<Product, SharedIntLiveData> { SharedIntLiveData(context, it.id) }

    /**
     * getValue throws NoSuchElementException for a product that is not one of the packs.
     */
    fun liveDataFor(product: Product): SharedIntLiveData = states.getValue(product)

    fun isOwned(product: Product) = liveDataFor(product).currentValue > 0
}

/** Launched when the purchase screen opens: connects, then loads the purchases and prices. */
class BillingCollector(private val repository: BillingRepository) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the scope; the call suspends until the preparation ends.
     */
    override suspend fun invoke(scope: CoroutineScope) = repository.prepareRepository()
}

/** Launched by [DisconnectHandler]: connects again after a pause that grows with each attempt. */
class OnDisconnectLambda(private val repository: BillingRepository) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The pause grows by a second per attempt: 1 s before the first retry, 2 s before the
        // second, and so on until a preparation connects and resets the count.
        delay(1000L * ++repository.reconnectAttempts)
        repository.prepareRepository()
    }
}

/** Debug builds: consumes all purchases, then tells [onResult] whether there were any. */
class ResetAllPurchasesCoroutine(
    private val repository: BillingRepository,
    private val onResult: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Calls onResult in the launching coroutine, after every consumption has finished.
     */
    override suspend fun invoke(scope: CoroutineScope) = onResult(repository.consumePurchases())
}
