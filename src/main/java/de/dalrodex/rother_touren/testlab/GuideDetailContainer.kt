/*
 * Holds a guide and its rich contents next to two Resource entries, which by default both start as
 * loading. getStatus and getErrorMessages read only those entries, while isReady checks only the
 * data fields. A clone keeps the same statuses list object, so every copy shares one set of
 * states.
 */
package de.dalrodex.rother_touren.testlab

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.model.Guide
import de.dalrodex.rother_touren.model.RichContent

class GuideDetailContainer (
    var guide: Guide? = null,
    var richContents: List<RichContent>? = null,

    private val statuses: MutableList<Resource<*>> = mutableListOf(Resource.loading(null), Resource.loading(null))
) {

    fun setStatus(position: Int, status: Resource<*>) {
    }

    fun getStatus(): Status {
        // Errors win over loading: entries ERROR_APP and LOADING_APP give ERROR_APP, and
        // LOADING_APP with SUCCESS_APP gives LOADING_APP.
        val errorCount = statuses.count{r -> r.status == Status.ERROR_APP}
        if (errorCount > 0)
            return Status.ERROR_APP

        val loadingCount = statuses.count{r -> r.status == Status.LOADING_APP}
        return if (loadingCount > 0) Status.LOADING_APP else Status.SUCCESS_APP
    }

    fun getErrorMessages(): List<String> =
        this.statuses
            .filter{ r -> r.status == Status.ERROR_APP && r.message != null }
            .map{ r -> r.message!! }

    /* Returns if all data is available.
     */
    fun isReady(): Boolean {
        return guide != null
                && richContents != null
    }

    /*
    Return copy
     */
    fun clone(
        guide: Guide? = this.guide,
        richContents: List<RichContent>? = this.richContents
    ) = GuideDetailContainer(guide, richContents, this.statuses)

}
