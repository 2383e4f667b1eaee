/*
 * Derives owned guide ids from billing purchases.
 */
package de.dalrodex.rother_touren.utils

import com.android.billingclient.api.Purchase

import de.dalrodex.rother_touren.model.GuideShorten

object PurchaseHelper {

    fun getBoughtGuidesIds(guides: List<GuideShorten>, purchases:List<Purchase>) : List<Int>{

        val guideSkus = mutableListOf<String>()
        purchases.forEach { guideSkus.add(it.sku) }
        val guideIds =
                guides.filter {it.androidSku in guideSkus}
                        .map{it.id}

        // Voucher ids follow the sku matches unmerged: guides 1 (sku a) and 2 (sku b) with a
        // purchase of b give [2] plus the voucher ids.
        return guideIds + ConfigUtils.vouchersCollectionIds
    }


}
