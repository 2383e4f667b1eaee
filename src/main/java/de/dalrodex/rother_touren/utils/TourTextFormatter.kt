/*
 * Builds the display strings for a tour subtitle from its date, duration and distance.
 */
package de.dalrodex.rother_touren.utils

import cz.jalmevel.BaseApp
import de.dalrodex.rother_touren.model.TourShorten
import java.text.DateFormat
import java.text.DecimalFormat

object TourTextFormatter {
    fun getDuration(duration: Int): String {
        return DateTimeUtil.formatSec(duration)
    }

    fun getDistance(distance: Double): String {
        // Divides by 1000 and keeps at most one decimal, so 12345.0 gives 12.3 and 2000.0 gives 2.
        return DecimalFormat("#0.#").format((distance / 1000).toFloat())
    }

    fun getDateTime(date: String): String {
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, BaseApp.getContext().resources.configuration.locale)
        return try {
            // A null parse passes an empty string to format, which throws and is caught, so bad
            // dates yield an empty string.
            dateFormat.format(DateTimeUtil.dateFromString(date) ?: "")
        } catch (e: Exception) {
            ""
        }
    }

    fun getSubtitleCustom(tour: TourShorten): String {
        return "" + getDateTime(tour.createdAt) + " " + getDuration(tour.duration) + " h " + getDistance(tour.distance) + " km"
    }
}
