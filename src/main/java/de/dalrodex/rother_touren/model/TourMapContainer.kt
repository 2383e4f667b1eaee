/*
 * Presents three resources from one Container3 as one Resourcable for a tour map: a tour, its
 * geometry as a point list, and its shortened POIs. Status, errors, retry and error checks go
 * straight to that container. Each getter unwraps its slot's data or gives null.
 */
package de.dalrodex.rother_touren.model

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.utils.Container3
import de.dalrodex.rother_touren.utils.Resourcable

class TourMapContainer (container: Container3<out Resource<Tour>, out Resource<List<Point>>, out Resource<List<PoiShorten>>>) : Resourcable {

    private val container: Container3<Resource<Tour>, Resource<List<Point>>, Resource<List<PoiShorten>>> =
        container as Container3<Resource<Tour>, Resource<List<Point>>, Resource<List<PoiShorten>>>

    /**
     * True only when tour, geometry and POIs have all arrived; any single missing one keeps it
     * false.
     */
    override fun isDataNotNull(): Boolean =
        getTour() != null && getGeometry() != null && getPois() != null


    override val status: Status get() = container.status

    override val errors: List<String> get() = container.errors

    override val singleStatuses: List<String> get() = container.singleStatuses

    override fun fetchAgain() = container.fetchAgain()

    override fun hasErrorWithNoData(): Boolean = container.hasErrorWithNoData()

    fun getTour(): Tour? = container.a?.data

    fun getGeometry(): List<Point>? = container.b?.data

    fun getPois(): List<PoiShorten>? = container.c?.data

}
