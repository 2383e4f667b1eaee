/*
 * Forwards each touch event on a view to a GestureDetector and returns its result as the consumed
 * flag.
 */
package de.dalrodex.library.fragments

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class GestureTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
