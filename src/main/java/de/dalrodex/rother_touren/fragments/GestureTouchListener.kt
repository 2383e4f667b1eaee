/*
 * Passes each touch on a view to a GestureDetector, whose return value decides whether the view
 * consumes the event.
 */
package de.dalrodex.rother_touren.fragments

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class GestureTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {

    override fun onTouch(view: View, motionEvent: MotionEvent) : Boolean {
        return gestureDetector.onTouchEvent(motionEvent)
    }

}
