/*
 * Presents a POI resource, a rich-content list resource and a string slot, held in one Container3,
 * as a single Resourcable. Status, errors, retry and error checks go straight to that container,
 * and each getter gives its slot's data or null.
 */
package de.dalrodex.rother_touren.model

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.utils.Container3
import de.dalrodex.rother_touren.utils.Resourcable

class PoiContainer (container: Container3<out Resource<Poi>, out Resource<List<RichContent>>, String>) : Resourcable {

    private val container: Container3<Resource<Poi>, Resource<List<RichContent>>, String> =
        container as Container3<Resource<Poi>, Resource<List<RichContent>>, String>

    /**
     * The string slot is left out, so a null third slot never blocks this check.
     */
    override fun isDataNotNull(): Boolean =
        getPoi() != null && getRc() != null


    override val status: Status get() = container.status

    override val errors: List<String> get() = container.errors

    override val singleStatuses: List<String> get() = container.singleStatuses

    override fun fetchAgain() = container.fetchAgain()

    override fun hasErrorWithNoData(): Boolean = container.hasErrorWithNoData()

    fun getPoi(): Poi? = container.a?.data

    fun getRc(): List<RichContent>? = container.b?.data

    fun getNotUsed(): String? = container.c

}
