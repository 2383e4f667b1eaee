/*
 * Wraps a Tupple3 of a guide resource, a rich-content resource and a price string, and exposes the
 * data inside each resource.
 */
package de.dalrodex.library.experimental

import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.Guide
import de.dalrodex.library.model.RichContent

class GuideDetailContainer(t: Tupple3<out Resource<Guide>?, out Resource<List<RichContent>>?, String?>) : Tupple3<Resource<Guide>, Resource<List<RichContent>>, String>(t.first, t.second, t.third, t.sourceLiveData) {
    fun getGuide(): Guide? = first?.data
    fun getRichContent(): List<RichContent>? = second?.data
    /**
     * The price is held as a plain string, not inside a Resource, and isDataReady is not
     * overridden here.
     */
    fun getPrice(): String? = third
}
