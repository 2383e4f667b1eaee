/*
 * Exposes the app's in-app purchases as LiveData, read through a Google Play BillingClient. When
 * the first observer arrives, onActive opens the connection, and once setup succeeds the purchases
 * already owned of type INAPP are queried and posted as the value. Later purchases reported to the
 * client's listener are appended to the current list. A lost service connection is reopened at
 * once with the same state listener.
 */
package de.dalrodex.rother_touren.livedata

import android.arch.lifecycle.LiveData
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import cz.jalmevel.BaseApp

class PurchasesLiveData(val context: Context = BaseApp.getContext()) : LiveData<List<Purchase>>() {

    val client = BillingClient.newBuilder(context).setListener(object : PurchasesUpdatedListener {
        // An OK result with a list appends that list, a cancel is ignored, and any other code is
        // logged together with the purchases that came with it.
        override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
            when (responseCode) {
                BillingClient.BillingResponse.OK ->
                    if (purchases != null) {
                        addNewPurchases(purchases)
                    }
                BillingClient.BillingResponse.USER_CANCELED -> {
                    // the user cancelled the purchase flow, nothing to report
                }
                else -> Logger.logCrashlytics("PurchasesUpdatedListener failed $responseCode, [${purchases?.joinToString(transform = {it.toString()})}] ")
            }
        }
    }).build()

    val stateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(responseCode: Int) {
            if (responseCode == BillingClient.BillingResponse.OK) {
                val purchasesResult: Purchase.PurchasesResult = client.queryPurchases(BillingClient.SkuType.INAPP)
                if (purchasesResult.responseCode == BillingClient.BillingResponse.OK) {
                    // postValue lets this callback run off the main thread, and the queried list
                    // replaces the whole value.
                    postValue(purchasesResult.purchasesList)
                } else {
                    Logger.logCrashlytics("onBillingSetupFinished($responseCode).queryPurchases(BillingClient.SkuType.INAPP) failed PurchasesResult(${purchasesResult.responseCode}, [${purchasesResult.purchasesList?.joinToString(transform = {it.toString()})}]) ")
                }
            } else {
                Logger.logCrashlytics("onBillingSetupFinished($responseCode) failed")
            }
        }

        override fun onBillingServiceDisconnected() {
            // reconnect right away
            client.startConnection(this)
        }
    }

    override fun onActive() {
        // An already connected client is left alone, so an observer that returns does not restart
        // setup.
        if (!client.isReady) {
            client.startConnection(stateListener)
        }
    }

    override fun onInactive() {
    }

    fun addNewPurchases(newList: List<Purchase>) {
        // The value is null until the first query has been posted, so new purchases then start
        // from an empty list. The + builds a new list and keeps any duplicates.
        val origList = value ?: mutableListOf()
        postValue(origList + newList)
    }
}
