/*
 * Holds a tour, its rich contents and its photo rich contents next to three Resource entries. The
 * entries' load states are set by position and folded into one status, while isReady looks only at
 * the data fields. A clone hands over this same statuses list object, so setStatus on either copy
 * changes both.
 */
package de.dalrodex.rother_touren.testlab

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.model.Tour

class TourDetailContainer (
    var tour: Tour? = null,
    var richContents: List<RichContent>? = null,
    var richContentsPhotos: List<RichContent>? = null,

    private val statuses: MutableList<Resource<*>> = mutableListOf(Resource.loading(null), Resource.loading(null), Resource.loading(null))
) {

    fun setStatus(position: Int, resource: Resource<*>) {
        // Positions 0 to 2 fit the three default entries; any other index throws
        // IndexOutOfBoundsException.
        this.statuses[position] = resource
    }

    fun getStatus(): Status {
        val errorCount = statuses.count{r -> r.status == Status.ERROR_APP}
        if (errorCount > 0)
            return Status.ERROR_APP

        val loadingCount = statuses.count{r -> r.status == Status.LOADING_APP}
        return if (loadingCount > 0) Status.LOADING_APP else Status.SUCCESS_APP
    }

    /**
     * Error entries without a message are skipped, so this list can be shorter than the error
     * count.
     */
    fun getErrorMessages(): List<String> =
        this.statuses
            .filter{ r -> r.status == Status.ERROR_APP && r.message != null }
            .map{ r -> r.message!! }

    /* Returns if all data is available.
     */
    fun isReady(): Boolean {
        return tour != null
                && richContents != null
                && richContentsPhotos != null
    }

    /*
    Return copy
     */
    fun clone(
        tour: Tour? = this.tour,
        richContents: List<RichContent>? = this.richContents,
        richContentsPhotos: List<RichContent>? = this.richContentsPhotos
    ) = TourDetailContainer(
        tour,
        richContents,
        richContentsPhotos,
        this.statuses)

}
