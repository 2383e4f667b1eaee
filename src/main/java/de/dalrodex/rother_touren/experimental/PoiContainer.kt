package de.dalrodex.rother_touren.experimental

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.model.Poi
import de.dalrodex.rother_touren.model.RichContent

/**
 * Both the POI and its rich content must be non-null before the container is ready.
 */
class PoiContainer(t: Tupple2<out Resource<Poi>?, out Resource<List<RichContent>>?>) : Tupple2<Resource<Poi>, Resource<List<RichContent>>>(t.first, t.second, t.sourceLiveData) {
    fun getPoi(): Poi? = first?.data
    fun getRichContent(): List<RichContent>? = second?.data
    override fun isDataReady(): Boolean = getPoi() != null && getRichContent() != null
}
