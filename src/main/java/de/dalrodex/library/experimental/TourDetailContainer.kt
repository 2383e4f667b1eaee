/*
 * Wraps a Tupple2 of a tour resource and a rich-content resource, and exposes their data, while
 * readiness is left to Tupple2.
 */
package de.dalrodex.library.experimental

import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.model.Tour

class TourDetailContainer(t: Tupple2<out Resource<Tour>?, out Resource<List<RichContent>>?>) : Tupple2<Resource<Tour>, Resource<List<RichContent>>>(t.first, t.second, t.sourceLiveData) {
    fun getTour(): Tour? = first?.data
    fun getRichContent(): List<RichContent>? = second?.data
}
