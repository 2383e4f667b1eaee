/*
 * Declares a companion-level dpToPx that takes an activity and a dp value and returns nothing.
 */
package de.dalrodex.library.utils

import android.app.Activity

class ActioBarUtils {
    companion object {
        fun dpToPx(activity: Activity, dp: Float) {
        }
    }
}
