/*
 * Orders guide summaries by name with a German-locale collator, usable wherever a Comparator of
 * GuideShorten is expected.
 */
package de.dalrodex.rother_touren.utils

import de.dalrodex.rother_touren.model.GuideShorten

import java.text.Collator
import java.util.Comparator
import java.util.Locale

open class SortGuideByName : Comparator<GuideShorten> {

    // Sorts guides alphabetically by name using German collation
    override fun compare(g1: GuideShorten, g2: GuideShorten): Int {
        return Collator.getInstance(Locale.GERMANY).compare(g1.name, g2.name)
    }
}
