/*
 * Declares a companion function dpToPx that takes an Activity and a Float and returns nothing.
 */
package de.dalrodex.rother_touren.utils

import android.app.Activity

class ActioBarUtils {
    companion object {
        fun dpToPx(activity: Activity, dp: Float) {
        }
    }
}
