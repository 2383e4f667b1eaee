/*
 * Converts dates to and from UTC text with a numeric zone offset, and formats a count of seconds
 * as hours and minutes.
 */
package de.dalrodex.rother_touren.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object DateTimeUtil {
    fun dateToString(date: Date): String {
        // Because the zone is UTC, the offset is always written as +0000.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
        val formattedDate = sdf.format(date)
        return formattedDate
    }

    fun dateFromString(dateStr: String): Date? {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
        try {
            return sdf.parse(dateStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Leftover seconds are truncated: 3725 gives 1:02, and 59 gives 0:00.
     */
    fun formatSec(seconds: Int): String {
        val hours = seconds / 3600.toDouble()
        val minutes = seconds % 3600 / 60.toDouble()
        return String.format("%d:%02d", hours.toInt(), minutes.toInt())
    }
}
