/*
 * Wraps a Tupple3 of a guide resource, a purchase list and a search string, and exposes each
 * value.
 */
package de.dalrodex.library.experimental

import com.android.billingclient.api.Purchase
import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.GuideShorten

class GuidesContainer(t: Tupple3<out Resource<List<GuideShorten>>?, out List<Purchase>?, String?>) : Tupple3<Resource<List<GuideShorten>>, List<Purchase>, String>(t.first, t.second, t.third, t.sourceLiveData) {
    fun getGuides(): List<GuideShorten>? = first?.data
    fun getPurchases(): List<Purchase>? = second
    fun getSearchText(): String? = third
    /**
     * Guides must pass TuppleHelper.allDataReady and purchases must be non-null, while the search
     * text has no effect on readiness.
     */
    override fun isDataReady(): Boolean = TuppleHelper.allDataReady(listOf(getGuides())) && getPurchases() != null
}
