// Stand-in for Google Play Billing 2.x/3.x (not served here): answers unpaid.
// Its store lists the products (SKU and price) of products.json in the local server's data folder;
// no purchases, and a buy flow that ends with USER_CANCELED, unless a test puts something into
// BillingStandIn; nothing in this file sets "paid" by itself.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import localserver.Json
import localserver.LocalServer
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class BillingResult(val responseCode: Int, val debugMessage: String = "") {
    override fun toString() = "BillingResult(responseCode=$responseCode, debugMessage=$debugMessage)"
}

class Purchase(
    val sku: String,
    val purchaseToken: String,
    val purchaseState: Int,
    val isAcknowledged: Boolean
) {
    /**
     * Only PURCHASED is defined here; Play Billing's PurchaseState also has UNSPECIFIED_STATE (0)
     * and PENDING (2).
     */
    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?) {
        val responseCode: Int get() = billingResult.responseCode
    }

    override fun toString() =
        "Purchase(sku=$sku, purchaseToken=$purchaseToken, purchaseState=$purchaseState, isAcknowledged=$isAcknowledged)"
}

/**
 * Holds only the SKU and the price, set directly; Play Billing builds its SkuDetails from the
 * store's JSON, which also carries title, description, type and more.
 */
class SkuDetails(val sku: String, val price: String) {
    override fun toString() = "SkuDetails(sku=$sku, price=$price)"
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus: List<String> = emptyList()
        private var type: String = BillingClient.SkuType.INAPP
        fun setSkusList(skusList: List<String>): Builder = apply { skus = ArrayList(skusList) }
        fun setType(type: String): Builder = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(requireNotNull(skuDetails) { "SkuDetails must be set" })
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token: String? = null
        fun setPurchaseToken(purchaseToken: String): Builder = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(requireNotNull(token) { "Purchase token must be set" })
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

/**
 * What this stand-in's store holds: the products of products.json ({"products":[{"sku":..,"price":..}]},
 * read once from the data folder that LocalServer finds) and no purchases unless a test registers
 * some. A test can make a guide "paid" with [registerPurchase] or let buy flows complete with
 * [completeBuyFlows]; [reset] takes both back.
 */
object BillingStandIn {
    private val purchases = CopyOnWriteArrayList<Purchase>()
    private val prices: Map<String, String> by lazy {
        val file = File(LocalServer.findDataDir(), "products.json")
        if (!file.isFile) emptyMap()
        else ((Json.parse(file.readText()) as Map<*, *>)["products"] as List<*>).associate {
            val product = it as Map<*, *>
            product["sku"] as String to product["price"] as String
        }
    }

    /** When true, a buy flow ends with the purchase made (OK); by default it ends USER_CANCELED. */
    @JvmStatic @Volatile var completeBuyFlows = false

    @JvmStatic @JvmOverloads
    fun registerPurchase(
        sku: String,
        purchaseState: Int = Purchase.PurchaseState.PURCHASED,
        acknowledged: Boolean = false
    ): Purchase = Purchase(sku, UUID.randomUUID().toString(), purchaseState, acknowledged).also { purchases.add(it) }

    @JvmStatic
    fun reset() {
        purchases.clear()
        completeBuyFlows = false
    }

    internal fun purchases(): List<Purchase> = ArrayList(purchases)

    internal fun skuDetails(sku: String): SkuDetails? = prices[sku]?.let { SkuDetails(sku, it) }

    internal fun acknowledge(token: String): Boolean {
        val old = purchases.firstOrNull { it.purchaseToken == token } ?: return false
        purchases[purchases.indexOf(old)] = Purchase(old.sku, old.purchaseToken, old.purchaseState, true)
        return true
    }
}

/** A client of the store above; callbacks come on the main thread, as with the real service. */
class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    object FeatureType {
        const val IN_APP_ITEMS_ON_VR = "inAppItemsOnVr"
    }

    // The context names the app the store would bill; this stand-in has no store app to bind.
    class Builder internal constructor(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        private var pendingPurchases = false

        fun enablePendingPurchases(): Builder = apply { pendingPurchases = true }
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun build(): BillingClient {
            val l = requireNotNull(listener) { "Please provide a valid listener for purchases updates." }
            require(pendingPurchases) { "Support for pending purchases must be enabled." }
            return BillingClient(l)
        }
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder(context)

        // Features a phone's store has; the VR ones are not among them.
        private val PHONE_FEATURES = setOf("subscriptions", "subscriptionsUpdate", "priceChangeConfirmation")
        private val main by lazy { Handler(Looper.getMainLooper()) }
        private fun result(code: Int, message: String = "") = BillingResult(code, message)
    }

    @Volatile private var ready = false

    val isReady: Boolean get() = ready

    /**
     * Always succeeds on the next main-loop turn, with no service to bind; Play Billing can report
     * errors such as BILLING_UNAVAILABLE and can call onBillingServiceDisconnected, which nothing
     * here calls.
     */
    fun startConnection(listener: BillingClientStateListener) {
        main.post {
            ready = true
            listener.onBillingSetupFinished(result(BillingResponseCode.OK))
        }
    }

    fun endConnection() {
        ready = false
    }

    /**
     * Answers from the fixed set whatever ready is; Play Billing answers SERVICE_DISCONNECTED
     * while not connected.
     */
    fun isFeatureSupported(feature: String): BillingResult =
        if (feature in PHONE_FEATURES) result(BillingResponseCode.OK)
        else result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "$feature is not supported on this device")

    fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        if (!ready) return Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null)
        val list = if (skuType == SkuType.INAPP) BillingStandIn.purchases() else emptyList()
        return Purchase.PurchasesResult(result(BillingResponseCode.OK), list)
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        main.post {
            if (!ready) {
                listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null)
            } else {
                val details = if (params.skuType == SkuType.INAPP) {
                    params.skusList.mapNotNull { BillingStandIn.skuDetails(it) }.toMutableList()
                } else mutableListOf()
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details)
            }
        }
    }

    /**
     * The activity is not used and no purchase screen appears, unlike Play Billing; the OK
     * returned only means the flow was queued, and its outcome reaches the client's
     * PurchasesUpdatedListener.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED)
        main.post {
            if (BillingStandIn.completeBuyFlows) {
                val purchase = BillingStandIn.registerPurchase(params.skuDetails.sku)
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Purchase cancelled"), null)
            }
        }
        return result(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        main.post {
            val code = when {
                !ready -> BillingResponseCode.SERVICE_DISCONNECTED
                BillingStandIn.acknowledge(params.purchaseToken) -> BillingResponseCode.OK
                else -> BillingResponseCode.ITEM_NOT_OWNED
            }
            listener.onAcknowledgePurchaseResponse(result(code))
        }
    }
}
