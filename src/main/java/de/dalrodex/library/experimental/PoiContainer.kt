/*
 * Wraps a Tupple2 of a poi resource and a rich-content resource, and exposes their data.
 */
package de.dalrodex.library.experimental

import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.RichContent

class PoiContainer(t: Tupple2<out Resource<Poi>?, out Resource<List<RichContent>>?>) : Tupple2<Resource<Poi>, Resource<List<RichContent>>>(t.first, t.second, t.sourceLiveData) {
    fun getPoi(): Poi? = first?.data
    fun getRichContent(): List<RichContent>? = second?.data
    /**
     * Both data values must be non-null, so an empty rich-content list still counts as ready.
     */
    override fun isDataReady(): Boolean = getPoi() != null && getRichContent() != null
}
