/*
 * Exposes the user's Play Billing purchases as a list. Construction builds a BillingClient whose
 * update listener appends successful new purchases to the current list. Activating while not ready
 * starts the connection. When setup succeeds, the value is replaced with the queried in-app
 * purchases. A disconnect triggers an immediate reconnect, and going inactive leaves the
 * connection open.
 */
package de.dalrodex.library.livedata

import android.content.Context

import androidx.lifecycle.LiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import cz.jalmevel.BaseApp

@OptIn(ExperimentalStdlibApi::class)
class PurchasesLiveData (
    val context: Context = BaseApp.getContext()
): LiveData<List<Purchase>>() {
    val client: BillingClient

    init {
        client = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    purchases: MutableList<Purchase>?
                ) {
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            purchases?.let {
                                // A null purchase list with an OK code changes nothing.
                                addNewPurchases(it)
                            }
                        }
                        BillingClient.BillingResponseCode.USER_CANCELED -> {
                            // Nothing to report when the user cancels
                        }
                        else -> {
                            // Any other response code is only logged; the current list is kept.
                            Logger.logCrashlytics("PurchasesUpdatedListener failed ${billingResult.responseCode}, [${purchases?.joinToString { it.toString() }}] ")
                        }
                    }
                }
            }).build()
    }

    override fun onActive() {
        // While the client is ready, reactivation skips connecting, so the purchases are not
        // queried again.
        if (!client.isReady) client.startConnection(stateListener)
    }

    override fun onInactive() {
    }


    /**
     * A null value counts as empty; with value [A] and newList [B] the posted list is [A, B].
     */
    fun addNewPurchases(newList: List<Purchase>) = postValue((value ?: mutableListOf()) + newList)

    val stateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Queries for purchases.
                val result = client.queryPurchases(BillingClient.SkuType.INAPP)
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Replaces the whole list with the query result instead of merging it with
                    // purchases added through addNewPurchases.
                    postValue(result.purchasesList)
                }else {
                    Logger.logCrashlytics("onBillingSetupFinished(${billingResult.responseCode}).queryPurchases(BillingClient.SkuType.INAPP) failed PurchasesResult(${result.responseCode}, [${result.purchasesList?.joinToString { "$it" }}]) ")
                }
            } else {
                Logger.logCrashlytics("onBillingSetupFinished(${billingResult.responseCode}) failed with ${billingResult.debugMessage}")
            }
        }

        override fun onBillingServiceDisconnected() {
            // Try to restart the connection right away.
            client.startConnection(this)
        }
    }




}
