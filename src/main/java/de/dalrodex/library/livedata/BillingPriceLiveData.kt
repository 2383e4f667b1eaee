/*
 * Exposes the localized price of one billing product, loaded when an observer becomes active and
 * again on each refresh. Both paths request details for the single sku and publish the first
 * result's price; an empty result leaves the value unchanged.
 */
package de.dalrodex.library.livedata

import androidx.lifecycle.MutableLiveData
import de.dalrodex.library.BillingHelper
import de.dalrodex.library.experimental.IRefreshable
import de.dalrodex.library.getAppContext

class BillingPriceLiveData(
    private val sku: String
) : MutableLiveData<String>(), IRefreshable {

    override fun refresh() {
        BillingHelper.runFunctionWithSkuDetails(getAppContext(), listOf(sku)) { skuDetailsList ->
            skuDetailsList.firstOrNull()?.let {
                this@BillingPriceLiveData.value = it.price
            }
        }
    }

    override fun onActive() {
        // Clears the old price so observers see an empty string until the lookup answers.
        value = ""
        BillingHelper.runFunctionWithSkuDetails(getAppContext(), listOf(sku)) { skuDetailsList ->
            Logger.logDebug("skuList = ${skuDetailsList.joinToString(separator = ",")}", "ET_PURCHASE")

            skuDetailsList.firstOrNull()?.let { skuDetail ->

                Logger.logDebug("skuDetail.price = ${skuDetail.price}", "ET_PURCHASE")

                this@BillingPriceLiveData.value = skuDetail.price
            }
        }
    }


}
