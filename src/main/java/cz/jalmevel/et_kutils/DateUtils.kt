/*
 * Compares and shifts dates by calendar day using one shared GregorianCalendar in the default time
 * zone. Every function first sets the calendar's time and then reads fields or adds days, so the
 * calls must not overlap on different threads. The before and after checks compare the year first
 * and then the day of the year. This means day 365 of one year plus one day becomes day 1 of the
 * next year, and it still counts as later.
 */
package cz.jalmevel.et_kutils

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DateUtils {
    companion object {
        /**
         * Shared mutable state: each function overwrites its time, so no value carries over
         * between calls.
         */
        private val calendar=GregorianCalendar.getInstance()

        /**
         * Tells whether date shifted by addDays lands on a later calendar day than compareDate.
         * Example: date is day 100, addDays is 1 and compareDate is day 100 of the same year; the
         * shifted day is 101, which is greater than 100, so the result is true.
         */
        fun isDayAfter(date:Date,addDays:Int,compareDate:Date=Date()):Boolean{
            calendar.time=compareDate
            val startDay=calendar.get(Calendar.DAY_OF_YEAR);
            val startYear=calendar.get(Calendar.YEAR);
            calendar.time=date
            calendar.add(Calendar.DAY_OF_YEAR,addDays)
            val endDay=calendar.get(Calendar.DAY_OF_YEAR)
            val endYear=calendar.get(Calendar.YEAR);

            // Compares the year first, then the day-of-year within the same year.
            return endYear>startYear || (endYear==startYear && endDay>startDay)
        }

        /**
         * Mirror of isDayAfter; it is true only when the shifted day falls strictly before
         * compareDate's day.
         */
        fun isDayBefore(date:Date,addDays:Int,compareDate:Date=Date()):Boolean{
            calendar.time=compareDate
            val startDay=calendar.get(Calendar.DAY_OF_YEAR);
            val startYear=calendar.get(Calendar.YEAR);
            calendar.time=date
            calendar.add(Calendar.DAY_OF_YEAR,addDays)
            val endDay=calendar.get(Calendar.DAY_OF_YEAR)
            val endYear=calendar.get(Calendar.YEAR);

            return endYear<startYear || (endYear==startYear && endDay<startDay)
        }

        /**
         * A null date gives false; otherwise it is true when date falls on the same calendar day
         * as compareDate or later, whatever the time of day.
         */
        fun isSameDayOrAfter(date:Date?,compareDate:Date=Date()):Boolean{
            if(date==null){
                return false
            }
            calendar.time=date
            val startDay=calendar.get(Calendar.DAY_OF_YEAR);
            calendar.time=date
            val startYear=calendar.get(Calendar.YEAR);
            calendar.time=compareDate
            val endDay=calendar.get(Calendar.DAY_OF_YEAR)
            calendar.time=compareDate
            val endYear=calendar.get(Calendar.YEAR);

            // Compares the year first, then the day-of-year within the same year.
            return startYear>endYear || (startYear==endYear && startDay>=endDay)
        }

        /**
         * Seconds are ignored, so any time from 00:00 to 00:00:59, and any time from 23:59 to
         * 23:59:59, counts.
         */
        fun isStartOrEndOfDay(date:Date):Boolean{
            calendar.time=date
            val h = calendar.get(Calendar.HOUR_OF_DAY)
            val m = calendar.get(Calendar.MINUTE)
            return (h==0&&m==0)||(h==23&&m==59)
        }

        /**
         * Compares date plus one day against the current moment.
         */
        fun isTommorow(date: Date):Boolean{
            return isDayAfter(date,1)
        }

        fun isSameDay(date:Date,date2: Date):Boolean{
            calendar.time=date2
            val day=calendar.get(Calendar.DAY_OF_YEAR)
            val year=calendar.get(Calendar.YEAR)
            calendar.time=date
            return calendar.get(Calendar.DAY_OF_YEAR)==day&& calendar.get(Calendar.YEAR)==year
        }

        /**
         * The calendar rolls over month and year boundaries, so the result can fall in another
         * year.
         */
        fun addXdays(date:Date,addDays:Int):Date{
            calendar.time=date
            calendar.add(Calendar.DAY_OF_YEAR,addDays)
            return  calendar.time
        }

        fun getStartOfDay(date:Date):Date{
            calendar.time=date
            // Hours, minutes, seconds and milliseconds are all reset to zero.
            calendar.set(Calendar.HOUR_OF_DAY,0)
            calendar.set(Calendar.MINUTE,0)
            calendar.set(Calendar.SECOND,0)
            calendar.set(Calendar.MILLISECOND,0)
            return  calendar.time
        }

    }

}
