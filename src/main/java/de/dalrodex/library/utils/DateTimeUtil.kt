/*
 * Converts dates to and from UTC text with an optional numeric zone offset, and formats second
 * counts as hours and minutes.
 */
package de.dalrodex.library.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object DateTimeUtil {


    fun dateToString(date: Date, showZone: Boolean = true): String {
        val tz = if (showZone) "Z" else ""
        val timeZone = TimeZone.getTimeZone("UTC")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss $tz")
        dateFormat.timeZone = timeZone

        return dateFormat.format(date)
    }

    fun dateFromString(dateStr: String): Date? {
        val timeZone = TimeZone.getTimeZone("UTC")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
        dateFormat.timeZone = timeZone

        // A parse failure prints the stack trace and returns null.
        return try {
            dateFormat.parse(dateStr)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }


    /**
     * Leftover seconds are dropped and hours are not padded: 3725 gives hours 1 and minutes 2, so
     * "1:02".
     */
    fun formatSec(seconds: Int): String {
        val minutes = (seconds % 3600 / 60.0).toInt()
        val hours = (seconds / 3600.0).toInt()

        return String.format("%d:%02d", hours, minutes)
    }
}
