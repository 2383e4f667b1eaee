/*
 * Presents a guide resource, a rich-content list resource and a price string, held together in one
 * Container3, as a single Resourcable. Status, errors, retry and error checks go straight to that
 * container. The getters unwrap each slot and give null while a slot or its data is absent.
 */
package de.dalrodex.rother_touren.model

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.utils.Container3
import de.dalrodex.rother_touren.utils.Resourcable

class GuideContainer (container: Container3<out Resource<Guide>, out Resource<List<RichContent>>, String>) : Resourcable {

    /**
     * Generic arguments are erased at runtime, so this cast checks only the Container3 class,
     * while the slots can then be read with concrete types.
     */
    private val container: Container3<Resource<Guide>, Resource<List<RichContent>>, String> =
        container as Container3<Resource<Guide>, Resource<List<RichContent>>, String>

    /**
     * A missing price counts as not ready, just like missing guide or rich-content data.
     */
    override fun isDataNotNull(): Boolean =
        getGuide() != null && getRc() != null && getPrice() != null


    override val status: Status get() = container.status

    override val errors: List<String> get() = container.errors

    override val singleStatuses: List<String> get() = container.singleStatuses

    override fun fetchAgain() = container.fetchAgain()

    override fun hasErrorWithNoData(): Boolean = container.hasErrorWithNoData()

    fun getGuide(): Guide? = container.a?.data

    fun getRc(): List<RichContent>? = container.b?.data

    fun getPrice(): String? = container.c

}
