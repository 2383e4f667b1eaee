/*
 * Adds dp-to-pixel helpers for Context and Fragment that truncate the result to Int.
 */
package de.dalrodex.rother_touren.utils

import android.content.Context
import android.support.v4.app.Fragment

fun Context.dp(value: Number): Int {
    return DisplayUtils.dpToPx(this, value.toFloat()).toInt()
}

/**
 * Throws if the fragment has no activity, for example before it is attached.
 */
fun Fragment.dp(value: Number) = DisplayUtils.dpToPx(activity!!, value.toFloat()).toInt()
