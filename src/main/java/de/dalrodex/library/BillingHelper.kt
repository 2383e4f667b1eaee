/*
 * Wraps the Play Billing client for one-time (INAPP) products behind three entry points: reading
 * owned SKUs, fetching SKU details and running a purchase. Each call builds its own BillingClient,
 * starts a connection and does its work inside onBillingSetupFinished, so results reach the caller
 * only through the lambda it passes in, never as return values. The two query helpers share
 * purchaseUpdatedListener, while buyProduct installs its own listener that reports purchases and
 * acknowledges them. Failed setups or queries in the query helpers are silent or only logged.
 */
package de.dalrodex.library

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import de.dalrodex.library.livedata.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BillingHelper {

    /**
     * Shared listener for the clients built by the two query helpers, since the builder is given a
     * purchases-updated listener; it looks only at OK results with a non-null purchase list.
     */
    private val purchaseUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                }
            }
        }

    /**
     * Hands function the SKUs of INAPP purchases the client reports through queryPurchases, once
     * setup succeeds; if setup or that query is not OK, function is not called at all.
     */
    fun runPurchasesAwareFunction(context: Context, function: (List<String>) -> Unit) {
        val billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(purchaseUpdatedListener)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    if (purchasesResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Only PURCHASED entries count, so pending ones drop out: purchases A
                        // (PURCHASED) and B (PENDING) yield ["A"]. A null list becomes an empty
                        // list, so function still runs with [].
                        val ownedSkus = purchasesResult.purchasesList
                            ?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                            ?.map { it.sku }
                            ?: emptyList()
                        function(ownedSkus)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Looks up INAPP details for the given SKU ids and passes the list to function, then ends the
     * connection. A failed setup is only logged, and function is not called.
     */
    fun runFunctionWithSkuDetails(context: Context, sku: List<String>, function: (List<SkuDetails>) -> Unit) {
        val billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchaseUpdatedListener)
                .build()
        Logger.logDebug("startConnection(), sku = $sku", "ET_PURCHASE")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Logger.logDebug("onBillingServiceDisconnected()", "ET_PURCHASE")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.logDebug("onBillingSetupFinished()", "ET_PURCHASE")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(sku)
                            .setType(BillingClient.SkuType.INAPP)
                            .build()
                    // The first lambda parameter is a BillingResult despite its name, which is why
                    // its responseCode property is compared below.
                    billingClient.querySkuDetailsAsync(skuDetailsParams) { responseCode, skuDetailsList ->
                        Logger.logDebug("querySkuDetailsAsync($responseCode, ${skuDetailsList?.joinToString(",")}) ", "ET_PURCHASE")

                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            function(skuDetailsList)

                        } else {
                            Logger.logDebug("else 1: skuDetailsList = $skuDetailsList, responseCode = $responseCode ", "ET_PURCHASE")

                        }
                        // Runs after both branches, so the connection is closed once function
                        // returns or the failure is logged. A failed setup never reaches this
                        // point.
                        billingClient.endConnection()

                    }
                } else {
                    Logger.logDebug("else 2: responseCode = ${billingResult.responseCode}" +
                            ", msg = ${billingResult.debugMessage}", "ET_PURCHASE")

                }
            }
        })
    }

    /**
     * Starts a purchase of one SKU. Results come through a dedicated listener: onSucess for each
     * PURCHASED item, onFail(true) when the user cancels, and onFail(false) for any other error
     * code.
     */
    fun buyProduct(activity: Activity, sku: String, onSucess: (Purchase) -> Unit, onFail: (Boolean) -> Unit) {

        // lateinit lets the listener lambda below capture the client before it is assigned. The
        // listener only fires after the flow is launched, and by then the client has been built.
        lateinit var billingClient: BillingClient

        val purchasesUpdatedListener =
                PurchasesUpdatedListener { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (purchase in purchases) {
                            // Pending purchases are skipped. An OK update that holds only pending
                            // items calls neither onSucess nor onFail.
                            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                                continue
                            }
                            // Success is reported before acknowledgment is attempted and does not
                            // depend on its outcome.
                            onSucess(purchase)
                            if (!purchase.isAcknowledged) {
                                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)

                                // Acknowledgment runs on the IO dispatcher in GlobalScope, so it
                                // is not bound to the activity's lifecycle.
                                GlobalScope.launch(Dispatchers.IO) {
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), AcknowledgePurchaseResponseListener {
                                        val responseCode: Int = it.responseCode
                                    })
                                }
                            }
                        }
                    } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // Handle an error caused by a user cancelling the purchase flow.
                        onFail(true)
                    } else {
                        // Handle any other error codes.
                        onFail(false)

                    }
                }

        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // A setup result other than OK launches nothing, and neither onSucess nor
                    // onFail is called.
                    launchBillingFlow(billingClient, sku, activity)
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Looks up details for the single SKU and launches the purchase screen with the first result.
     * If the query is not OK or returns no details, no flow starts and the caller's callbacks
     * never fire.
     */
    private fun launchBillingFlow(billingClient: BillingClient, sku: String, activity: Activity) {
        val skuList = listOf(sku)
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (!skuDetailsList.isNullOrEmpty()) {
                    val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.first())
                            .build()
                    val responseCode = billingClient.launchBillingFlow(activity, flowParams)

                }
            }
        }


    }
}
