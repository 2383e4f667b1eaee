/*
 * Pairs a plain guide list with a purchase list through Tupple2, where the guides arrive directly
 * rather than inside a Resource.
 */
package de.dalrodex.library.experimental

import com.android.billingclient.api.Purchase
import de.dalrodex.library.model.GuideShorten

class MyGuidesContainer(t: Tupple2<out List<GuideShorten>?, out List<Purchase>?>) : Tupple2<List<GuideShorten>, List<Purchase>>(t.first, t.second, t.sourceLiveData) {
    fun getGuides(): List<GuideShorten>? = first
    fun getPurchases(): List<Purchase>? = second
    /**
     * Purchases only need to be non-null, so an empty purchase list still counts.
     */
    override fun isDataReady(): Boolean = TuppleHelper.allDataReady(listOf(getGuides())) && getPurchases() != null
}
