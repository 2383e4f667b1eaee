/*
 * Wraps a Tupple3 of a tour resource, a guide resource and a purchase list, and exposes the data
 * inside each resource.
 */
package de.dalrodex.library.experimental

import com.android.billingclient.api.Purchase
import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.GuideShorten
import de.dalrodex.library.model.TourShorten

class CustomToursContainer(t: Tupple3<out Resource<List<TourShorten>>?, out Resource<List<GuideShorten>>?, out List<Purchase>?>) : Tupple3<Resource<List<TourShorten>>, Resource<List<GuideShorten>>, List<Purchase>>(t.first, t.second, t.third, t.sourceLiveData) {
    fun getCustomTours(): List<TourShorten>? = first?.data
    fun getGuides(): List<GuideShorten>? = second?.data
    fun getPurchases(): List<Purchase>? = third
    /**
     * Only the custom tours decide readiness, so guides and purchases may still be null when this
     * returns true.
     */
    override fun isDataReady() = getCustomTours() != null
}
