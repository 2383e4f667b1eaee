/*
 * Publishes the localized price string of one SKU, taken from the first detail that BillingHelper
 * returns. Activation first clears the value to an empty string and then requests the details.
 * refresh repeats the request without clearing, so the old price stays visible until a new one
 * arrives.
 */
package de.dalrodex.rother_touren.livedata

import android.arch.lifecycle.MutableLiveData
import de.dalrodex.rother_touren.BillingHelper
import de.dalrodex.rother_touren.experimental.IRefreshable
import de.dalrodex.rother_touren.getAppContext

class BillingPriceLiveData(private val sku: String) : MutableLiveData<String>(), IRefreshable {

    override fun refresh() {
        BillingHelper.runFunctionWithSkuDetails(getAppContext(this), listOf(sku)) {
            it.firstOrNull()?.let { value = it.price }
        }
    }

    override fun onActive() {
        value = ""
        BillingHelper.runFunctionWithSkuDetails(getAppContext(this), listOf(sku)) { skuList ->

            Logger.logDebug("skuList = ${skuList.joinToString(",")}", "ET_PURCHASE")

            // An empty result list leaves the current value unchanged.
            skuList.firstOrNull()?.let { skuDetail ->

                Logger.logDebug("skuDetail.price = ${skuDetail.price}", "ET_PURCHASE")

                value = skuDetail.price
            }
        }
    }

}
