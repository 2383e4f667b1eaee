package de.dalrodex.library.utils

import android.content.Context

import androidx.fragment.app.Fragment

/**
 * Returns the given dp value converted to pixels.
 */
fun Context.dp(value: Number) = DisplayUtils.dpToPx(this, value.toFloat())
/**
 * Throws if the fragment is not attached to an activity; the result is truncated toward zero.
 */
fun Fragment.dp(value: Number) = DisplayUtils.dpToPx(activity!!, value.toFloat()).toInt()
