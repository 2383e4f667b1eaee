/*
 * Gives typed access to a Container3 of a tour resource, its geometry as a list of points and a
 * list of shortened POIs, forwarding status, errors and refetching to the container.
 */
package de.dalrodex.rother_touren.model

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.utils.Container3
import de.dalrodex.rother_touren.utils.Resourcable

class TourMapContainerX(private val container: Container3<out Resource<Tour>, out Resource<List<Point>>, out Resource<List<PoiShorten>>>) : Resourcable {
    /**
     * Any slot whose resource or data is null makes this false, even while the other slots have
     * loaded.
     */
    override fun isDataNotNull(): Boolean =
        tour != null && geometry != null && pois != null

    override val status: Status
        get() = container.status

    override val errors: List<String>
        get() = container.errors

    override val singleStatuses: List<String>
        get() = container.singleStatuses

    val tour: Tour?
        get() = container.a?.data

    val geometry: List<Point>?
        get() = container.b?.data

    val pois: List<PoiShorten>?
        get() = container.c?.data

    override fun fetchAgain() {
        container.fetchAgain()
    }

    override fun hasErrorWithNoData(): Boolean {
        return container.hasErrorWithNoData()
    }
}
