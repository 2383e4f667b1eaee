/*
 * Orders tours by name with a German-locale Collator, applying German collation rules instead of
 * raw character codes.
 */
package de.dalrodex.library.utils

import de.dalrodex.library.model.TourShorten
import java.text.Collator
import java.util.Comparator
import java.util.Locale

open class SortTourByName : Comparator<TourShorten> {
    override fun compare(t1: TourShorten, t2: TourShorten): Int {
        return Collator.getInstance(Locale.GERMANY).compare(t1.name, t2.name)
    }
}
