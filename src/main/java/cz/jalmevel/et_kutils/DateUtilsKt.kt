package cz.jalmevel.et_kutils

import java.util.Date

/**
 * Extension forms of the DateUtils functions. Each one passes the receiver as the first date and
 * forwards to the shared calendar logic. Where compareDate is omitted, it defaults to the moment
 * of the call.
 */
fun Date.getStartOfDay(date:Date):Date{
    return DateUtils.getStartOfDay(this)
}

fun Date.addXdays(addDays:Int):Date{
    return DateUtils.addXdays(this,addDays)
}

fun Date.isSameDay(compareDate:Date):Boolean{
    return DateUtils.isSameDay(this,compareDate)
}


fun Date.isDateAfter(addDays:Int,compareDate:Date=Date()):Boolean{
    return DateUtils.isDayAfter(this,addDays,compareDate)
}

fun Date.isDateBefore(addDays:Int,compareDate:Date=Date()):Boolean{
    return DateUtils.isDayBefore(this,addDays,compareDate)
}

fun Date.isSameDayOrAfter(compareDate:Date=Date()):Boolean{
    return DateUtils.isSameDayOrAfter(this,compareDate)
}

fun Date.isStartOrEndDate():Boolean{
    return DateUtils.isStartOrEndOfDay(this)
}

fun Date.isTommorow():Boolean{
    return DateUtils.isTommorow(this)
}
