// Replacement for PhotoView 2.x (not served here), written from its callers: an ImageView for
// layouts and code that shows the whole image centred and zooms by pinching (1x to 4x) with a
// ScaleGestureDetector; a zoomed image pans with the fingers and keeps the pager from paging.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    // The zoom on top of the fitted image, and its offset in view pixels.
    private var zoom = 1f
    private var panX = 0f
    private var panY = 0f
    private var lastFocusX = 0f
    private var lastFocusY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newZoom = (zoom * detector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM)
            val factor = newZoom / zoom
            // Keeps the point under the fingers where it is.
            panX = detector.focusX - factor * (detector.focusX - panX)
            panY = detector.focusY - factor * (detector.focusY - panY)
            zoom = newZoom
            updateImageMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        resetZoom()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        if (changed) resetZoom()
        return changed
    }

    private fun resetZoom() {
        zoom = 1f
        panX = 0f
        panY = 0f
        updateImageMatrix()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // The focus is the mean of the fingers still down; it restarts when a finger comes or goes.
        val lifted = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        var sumX = 0f
        var sumY = 0f
        var count = 0
        for (i in 0 until event.pointerCount) {
            if (i == lifted) continue
            sumX += event.getX(i)
            sumY += event.getY(i)
            count++
        }
        val focusX = if (count > 0) sumX / count else 0f
        val focusY = if (count > 0) sumY / count else 0f
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                lastFocusX = focusX
                lastFocusY = focusY
                parent?.requestDisallowInterceptTouchEvent(zoom > 1f || event.pointerCount > 1)
            }
            MotionEvent.ACTION_MOVE -> {
                if (zoom > 1f && !scaleDetector.isInProgress) {
                    panX += focusX - lastFocusX
                    panY += focusY - lastFocusY
                    updateImageMatrix()
                }
                lastFocusX = focusX
                lastFocusY = focusY
            }
        }
        super.onTouchEvent(event) // clicks and long clicks
        return true
    }

    private fun updateImageMatrix() {
        val d = drawable
        val viewWidth = (width - paddingLeft - paddingRight).toFloat()
        val viewHeight = (height - paddingTop - paddingBottom).toFloat()
        if (d == null || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0 || viewWidth <= 0f || viewHeight <= 0f) {
            imageMatrix = Matrix()
            return
        }
        val m = Matrix()
        m.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, viewWidth, viewHeight),
            Matrix.ScaleToFit.CENTER
        )
        m.postScale(zoom, zoom)
        // The image covers the view where it is larger than the view and is centred where smaller.
        val shown = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        m.mapRect(shown)
        panX = clampPan(panX, shown.left, shown.right, viewWidth)
        panY = clampPan(panY, shown.top, shown.bottom, viewHeight)
        m.postTranslate(panX, panY)
        imageMatrix = m
    }

    private fun clampPan(pan: Float, start: Float, end: Float, size: Float): Float {
        val length = end - start
        return if (length <= size) (size - length) / 2f - start
        else pan.coerceIn(size - end, -start)
    }

    private companion object {
        const val MIN_ZOOM = 1f
        const val MAX_ZOOM = 4f
    }
}
