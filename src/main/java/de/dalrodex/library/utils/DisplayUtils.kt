/*
 * Converts dimensions to pixels with the context's display metrics, reads the screen size from an
 * activity's default display, and hides the soft keyboard.
 */
package de.dalrodex.library.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager

class DisplayUtils {
    companion object {
        /**
         * Converts density-independent pixels to pixels; at a density of 2.0, 16 dp gives 32 px.
         */
        fun dpToPx(ctx: Context, dp: Float): Float {
            return unitToPx(ctx, dp, TypedValue.COMPLEX_UNIT_DIP)
        }
        fun unitToPx(ctx: Context, value: Float, typedValueComplexUnit: Int): Float {
            val r = ctx.resources
            return TypedValue.applyDimension(typedValueComplexUnit, value, r.displayMetrics)
        }
        fun getDisplayWidthPx(activity: Activity): Int {
            // A fresh DisplayMetrics is filled on each call, so the size reflects the display at
            // that moment.
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            return metrics.widthPixels
        }
        fun getDisplayHeightPx(activity: Activity): Int {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            return metrics.heightPixels
        }

        fun hideSoftKeyboard(ctx: Activity) {
            // With no focused view there is no window token to pass, so nothing happens.
            if(ctx.currentFocus!=null) {
                val inputManager = ctx
                        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(ctx.currentFocus!!
                        .windowToken, 0)
            }
        }
    }
}
