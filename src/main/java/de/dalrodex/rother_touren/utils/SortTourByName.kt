package de.dalrodex.rother_touren.utils

import de.dalrodex.rother_touren.model.TourShorten

import java.text.Collator
import java.util.Comparator
import java.util.Locale

open class SortTourByName : Comparator<TourShorten> {

    // Sorts tours alphabetically by name using German collation
    override fun compare(t1: TourShorten, t2: TourShorten): Int {
        // Uses German collation so umlauts sort next to their base letters, not after z.
        return Collator.getInstance(Locale.GERMANY).compare(t1.name, t2.name)
    }
}
