/*
 * Orders guides by name with a German-locale Collator, so German collation rules decide the order
 * rather than raw character codes.
 */
package de.dalrodex.library.utils

import de.dalrodex.library.model.GuideShorten
import java.text.Collator
import java.util.Comparator
import java.util.Locale

open class SortGuideByName : Comparator<GuideShorten> {
    override fun compare(g1: GuideShorten, g2: GuideShorten): Int {
        return Collator.getInstance(Locale.GERMANY).compare(g1.name, g2.name)
    }
}
