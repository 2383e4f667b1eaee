package de.dalrodex.library.utils

import android.content.Context

import androidx.fragment.app.Fragment

/**
 * The block body discards the converted value, so this always returns Unit.
 */
fun Context.dp(value: Number) { DisplayUtils.dpToPx(this, value.toFloat()) }
/**
 * Throws if the fragment is not attached to an activity; the result is truncated toward zero.
 */
fun Fragment.dp(value: Number) = DisplayUtils.dpToPx(activity!!, value.toFloat()).toInt()
