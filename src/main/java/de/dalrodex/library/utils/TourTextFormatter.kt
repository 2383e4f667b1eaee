/*
 * Formats a tour's creation date, duration and distance as display text and joins them into one
 * subtitle line.
 */
package de.dalrodex.library.utils

import cz.jalmevel.BaseApp
import de.dalrodex.library.model.TourShorten
import java.text.DateFormat
import java.text.DecimalFormat

object TourTextFormatter {
   fun getDuration(duration: Int) : String= DateTimeUtil.formatSec(duration)

    fun getDistance(distance: Double) : String {
        // Converts metres to kilometres with at most one decimal: 12345.0 gives 12.345, shown as
        // "12.3".
        return DecimalFormat("#0.#").format((distance / 1000).toFloat())
    }

    fun getDateTime(date: String) : String {
        val mContext = BaseApp.getContext()
        val df = DateFormat.getDateInstance(DateFormat.MEDIUM, mContext.resources.configuration.locale)
        // An unparseable date becomes an empty string, which DateFormat.format rejects with
        // IllegalArgumentException. The catch below then returns "".
        val dateValue: Any = DateTimeUtil.dateFromString(date) ?: ""
        var out = ""
        try {
            out = df.format(dateValue)
        } catch (ex: Exception) {
        }
        return out
    }

    fun getSubtitleCustom(tour: TourShorten): String {
        // The result has the form "<date> <duration> h <distance> km".
        return "${TourTextFormatter.getDateTime(tour.createdAt)} ${TourTextFormatter.getDuration(tour.duration)} h ${TourTextFormatter.getDistance(
            tour.distance
        )} km"
    }
}
