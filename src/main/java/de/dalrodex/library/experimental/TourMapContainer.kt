/*
 * Wraps a Tupple3 of tour, geometry-point and poi resources, and exposes their data for a map.
 */
package de.dalrodex.library.experimental

import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.PoiShorten
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.Tour

class TourMapContainer(t: Tupple3<out Resource<Tour>?, out Resource<List<Point>>?, out Resource<List<PoiShorten>>?>) : Tupple3<Resource<Tour>, Resource<List<Point>>, Resource<List<PoiShorten>>>(t.first, t.second, t.third, t.sourceLiveData) {
    fun getTour(): Tour? = first?.data
    fun getGeometry(): List<Point>? = second?.data
    fun getPois(): List<PoiShorten>? = third?.data
    /**
     * Tour and geometry go through TuppleHelper.allDataReady, while pois only need to be non-null,
     * so an empty poi list still counts as ready.
     */
    override fun isDataReady(): Boolean = TuppleHelper.allDataReady(listOf(getTour(), getGeometry())) && getPois() != null
}
