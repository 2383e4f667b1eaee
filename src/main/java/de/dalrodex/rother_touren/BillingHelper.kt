/*
 * Wraps the Play Billing client in three one-shot helpers. Each helper builds a new BillingClient,
 * starts a connection and does its work from the setup-finished callback.
 * runPurchasesAwareFunction hands the caller the SKU ids of owned in-app purchases, and
 * runFunctionWithSkuDetails hands back details for the requested SKUs. buyProduct launches the
 * purchase flow and reports the outcome through a listener created for that call. For the first
 * two helpers, the caller's function runs only when every billing response along the way is OK, so
 * callers get no signal at all on failure.
 */
package de.dalrodex.rother_touren

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import de.dalrodex.rother_touren.livedata.Logger

object BillingHelper {

    // Purchases reported to this shared listener are not processed
    private val purchaseUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                purchases.forEach { purchase ->
                }
            }
        }

    }

    /**
     * After setup succeeds, this reads the client's purchase list synchronously and maps each
     * purchase to its sku. For example, two owned items give a two-element list passed to the
     * function.
     */
    fun runPurchasesAwareFunction(context: Context, function: (List<String>) -> Unit) {

        // A fresh client is built on every call, while all calls share the same purchase listener.
        val billingClient = BillingClient.newBuilder(context).setListener(purchaseUpdatedListener).build()

        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

                    if (purchaseResult.responseCode == BillingClient.BillingResponse.OK) {
                        val skuIds =
                            purchaseResult.purchasesList.map { it.sku }

                        function.invoke(skuIds)
                    }

                }
            }
        })

    }
    /**
     * Asks for details of the given SKU ids as in-app products. The answer arrives asynchronously,
     * and the function receives the returned list only when the query reports OK.
     */
    fun runFunctionWithSkuDetails(context: Context, sku: List<String>, function: (List<SkuDetails>) -> Unit) {

        val billingClient = BillingClient.newBuilder(context).setListener(purchaseUpdatedListener).build()

        Logger.logDebug("startConnection(), sku = $sku", "ET_PURCHASE")

        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingServiceDisconnected() {
                Logger.logDebug("onBillingServiceDisconnected()", "ET_PURCHASE")
            }

            override fun onBillingSetupFinished(responseCode: Int) {
                Logger.logDebug("onBillingSetupFinished()", "ET_PURCHASE")
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The caller's SKU list is passed through as is, and the type is fixed to
                    // INAPP, so subscription SKUs are not queried here.
                    val skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(sku).setType(BillingClient.SkuType.INAPP).build()
                    billingClient.querySkuDetailsAsync(skuDetailsParams) { responseCode, skuDetailsList ->
                        Logger.logDebug("querySkuDetailsAsync($responseCode, ${skuDetailsList.joinToString(",")}) ", "ET_PURCHASE")
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            function.invoke(skuDetailsList)
                        } else {
                            Logger.logDebug("else 1: skuDetailsList = $skuDetailsList, responseCode = $responseCode ", "ET_PURCHASE")
                        }
                        // The connection is ended after the query answers, whatever its result, so
                        // each call releases its own client. This line is not reached when setup
                        // itself fails.
                        billingClient.endConnection()
                    }
                } else {
                    Logger.logDebug("else 2: responseCode == $responseCode", "ET_PURCHASE")
                }
            }
        })
    }

    /**
     * Each call gets its own listener, so purchase results reach only this call's callbacks.
     * onSucess runs once for each purchase in the update. onFail receives true only for
     * USER_CANCELED and false for any other outcome.
     */
    fun buyProduct(activity: Activity, sku: String, onSucess: (Purchase) -> Unit, onFail: (Boolean) -> Unit) {

        val listener = object : PurchasesUpdatedListener {
            override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
                when {
                    // An OK response with a null purchase list falls to the else branch, so it
                    // calls onFail(false).
                    responseCode == BillingClient.BillingResponse.OK && purchases != null -> purchases.forEach { purchase ->
                        onSucess.invoke(purchase)
                    }
                    else -> onFail.invoke(responseCode == BillingClient.BillingResponse.USER_CANCELED)
                }
            }
        }

        val billingClient = BillingClient.newBuilder(activity).setListener(listener).build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The flow is launched only when both the setup and this feature check return
                    // OK. Otherwise neither callback is called.
                    val purchaseParams = billingClient.isFeatureSupported(BillingClient.FeatureType.INAPP_ITEMS_ON_VR)
                    if (purchaseParams == BillingClient.BillingResponse.OK) {
                        val flowParams = BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.INAPP).build()
                        billingClient.launchBillingFlow(activity, flowParams)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }

        })

    }

}
