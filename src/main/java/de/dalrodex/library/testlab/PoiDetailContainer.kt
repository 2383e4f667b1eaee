/*
 * Tracks a point of interest and its rich contents together with two load results, and folds those
 * results into one overall status. Callers record each result with setStatus at index 0 or 1. The
 * data counts as ready once both fields are set. clone copies the status list, so the new instance
 * can change its statuses without affecting the old one.
 */
package de.dalrodex.library.testlab

import de.dalrodex.library.google.Resource
import de.dalrodex.library.google.Status
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.RichContent

class PoiDetailContainer(
        var poi: Poi? = null,
        var richContents: List<RichContent>? = null,
        private val statuses: MutableList<Resource<*>> = mutableListOf(
                Resource.loading(null),
                Resource.loading(null)
        )
) {

    /**
     * Error takes priority over loading: one ERROR_NO_CONNECTION and one LOADING_DB gives
     * ERROR_NO_CONNECTION, and SUCCESS_DB is returned only when neither status appears.
     */
    fun getStatus(): Status {
        var status = Status.SUCCESS_DB
        val errors = statuses.count { it.status == Status.ERROR_NO_CONNECTION }
        if(errors > 0) status = Status.ERROR_NO_CONNECTION
        else {
            val loading = statuses.count { it.status == Status.LOADING_DB }
            if(loading > 0) status = Status.LOADING_DB
        }

        return status
    }

    fun getErrorMessages(): List<String> {
        return statuses
                .filter { it.status == Status.ERROR_NO_CONNECTION && it.message != null }
                .map { it.message!! }
    }

    fun setStatus(position: Int, resource: Resource<*>) {
        statuses[position] = resource
    }

    fun isReady(): Boolean {
        return poi != null && richContents != null
    }

    fun clone(poi: Poi? = this.poi, richContents: List<RichContent>? = this.richContents): PoiDetailContainer {
        // The Resource objects themselves are shared between the two instances.
        return PoiDetailContainer(poi, richContents, statuses.toMutableList())
    }
}
