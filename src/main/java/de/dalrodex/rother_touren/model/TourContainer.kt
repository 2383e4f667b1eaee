/*
 * Gives typed access to a Container3 of three resources: a tour, its rich content and a second
 * rich-content list exposed as rcPhotos. Each Resourcable member forwards to the container, so
 * status, errors and refetching cover all three slots together.
 */
package de.dalrodex.rother_touren.model

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.utils.Container3
import de.dalrodex.rother_touren.utils.Resourcable

class TourContainer(private val container: Container3<out Resource<Tour>, out Resource<List<RichContent>>, out Resource<List<RichContent>>>) : Resourcable{
    /**
     * Data counts as present only when all three slots hold loaded data; a null resource or a
     * resource with null data makes this false.
     */
    override fun isDataNotNull(): Boolean =
        tour != null && rc != null && rcPhotos != null

    override val status: Status
        get() = container.status

    override val errors: List<String>
        get() = container.errors

    override val singleStatuses: List<String>
        get() = container.singleStatuses

    val tour: Tour?
        get() = container.a?.data

    val rc: List<RichContent>?
        get() = container.b?.data

    val rcPhotos: List<RichContent>?
        get() {
            return container.c?.data
        }


    override fun fetchAgain() {
        container.fetchAgain()
    }

    override fun hasErrorWithNoData(): Boolean {
        return container.hasErrorWithNoData()
    }
}
