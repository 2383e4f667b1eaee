/*
 * Holds a POI, its rich contents and one load status per data source, and reduces those statuses
 * to a single Status. In getStatus an error outranks loading, and loading outranks success. clone
 * copies the status list, so setStatus on the copy leaves the original unchanged.
 */
package de.dalrodex.rother_touren.testlab

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.model.Poi
import de.dalrodex.rother_touren.model.RichContent

class PoiDetailContainer(
        var poi: Poi? = null,
        var richContents: List<RichContent>? = null,
        private val statuses: MutableList<Resource<*>> = mutableListOf(Resource.loading(null), Resource.loading(null))) {

    /**
     * Every status other than ERROR_NO_CONNECTION and LOADING_DB counts as success; for example,
     * one error plus one loading entry yields ERROR_NO_CONNECTION.
     */
    fun getStatus(): Status {
        val numOfErrors = statuses.count { it.status == Status.ERROR_NO_CONNECTION }
        if (numOfErrors > 0) {
            return Status.ERROR_NO_CONNECTION
        }

        val numOfLoading = statuses.count { it.status == Status.LOADING_DB }
        if (numOfLoading > 0){
            return Status.LOADING_DB
        }

        return Status.SUCCESS_DB
    }

    fun getErrorMessages(): List<String> {
        // Entries with a null message are dropped, so this list can be shorter than the number of
        // errors.
        return statuses.filter { it.status == Status.ERROR_NO_CONNECTION && it.message != null }.map { it.message!! }
    }

    /**
     * With the default list, position must be 0 or 1; any index outside the list throws
     * IndexOutOfBoundsException.
     */
    fun setStatus(position: Int, resource: Resource<*>) {
        statuses[position] = resource
    }

    /**
     * Readiness depends only on both data fields being set, not on the statuses.
     */
    fun isReady () = poi != null && richContents != null

    fun clone(poi: Poi? = this.poi, richContents: List<RichContent>? = this.richContents): PoiDetailContainer {
        return PoiDetailContainer(poi, richContents, statuses.toMutableList())
    }
}
