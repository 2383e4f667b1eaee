/*
 * Gives typed access to a Container3 holding a POI resource, a rich-content list resource and a
 * plain string. Status, errors and refetching all forward to the container, which ignores the
 * string slot because it is not a Resource.
 */
package de.dalrodex.rother_touren.model

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.utils.Container3
import de.dalrodex.rother_touren.utils.Resourcable

class PoiContainerX(private val container: Container3<out Resource<Poi>, out Resource<List<RichContent>>, out String>) : Resourcable {
    /**
     * Only poi and rc are checked, so a null string slot never counts as missing data.
     */
    override fun isDataNotNull(): Boolean =
        poi != null && rc != null

    override val status: Status
        get() = container.status

    override val errors: List<String>
        get() = container.errors

    override val singleStatuses: List<String>
        get() = container.singleStatuses

    val poi: Poi?
        get() = container.a?.data

    val rc: List<RichContent>?
        get() = container.b?.data

    val notUsed: String?
        get() = container.c

    override fun fetchAgain() {
        container.fetchAgain()
    }

    override fun hasErrorWithNoData(): Boolean {
        return container.hasErrorWithNoData()
    }
}
