/*
 * Works out which guides the user owns from billing purchases plus voucher collections.
 */
package de.dalrodex.library.utils

import com.android.billingclient.api.Purchase

import de.dalrodex.library.model.GuideShorten

object PurchaseHelper {

    /**
     * Keeps the ids of guides whose androidSku matches a purchased sku, then appends the voucher
     * ids without removing duplicates.
     */
    fun getBoughtGuidesIds (guides: List<GuideShorten>, purchases: List<Purchase>): List<Int> {
        val purchasedSkus = purchases.map { it.sku }
        return guides
                .filter { purchasedSkus.contains(it.androidSku) }
                .map { it.id } + ConfigUtils.getVouchersCollectionIds()
    }

}
