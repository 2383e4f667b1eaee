package de.dalrodex.library.views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.dalrodex.library.R
import kotlinx.android.synthetic.main.layout_tachometer.view.*

class TachometerView(context: Context) : LinearLayout(context) {
    var leftValue: Double? = null
    var centerValue: Double? = null
    var rightValue: Double? = null
    // Progress value drawn as the circle; passed to drawProgessCircle unchanged.
    var process = 0
    var tachometerType: TachometerType = TachometerType.DISTANCE

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tachometer, this, true)
        refresh()
    }

    fun setType(tachometerType: TachometerType) {
        this.tachometerType = tachometerType
        refresh()
    }

    // Hidden uses GONE, so the image frees its space; the default argument hides it.
    fun setChangeImageViewIsVisible(visible: Boolean = false) {
        if (visible) {
            changeTachometerImageView.visibility = ImageView.VISIBLE
        } else {
            changeTachometerImageView.visibility = View.GONE
        }
    }

    // Every argument defaults, so any value left out is cleared to null and shows as "--".
    fun setValues(leftValue: Double? = null, centerValue: Double? = null, rightValue: Double? = null, process: Int = 0) {
        this.leftValue = leftValue
        this.centerValue = centerValue
        this.rightValue = rightValue
        this.process = process
        refresh()
    }

    fun refresh() {
        renderMeasureUnit()
        renderValues()
        renderCircle()
        renderLabels()
    }

    private fun renderCircle() {
        // Deferred with post so the circle is drawn after the view has been laid out and has a
        // size.
        circleImageView.post {
            drawProgessCircle(circleImageView, process)
        }
    }

    private fun renderValues() {
        // The left value rounds down and the right value rounds up to one decimal; the center is
        // only formatted, not rounded first.
        leftValueTextView.text = if (leftValue != null) formatValues(leftValue!!, tachometerType, false, true) else "--"
        centerValueTextView.text = if (centerValue != null) formatValues(centerValue!!, tachometerType, false, false) else "--"
        rightValueTextView.text = if (rightValue != null) formatValues(rightValue!!, tachometerType, true, false) else "--"
    }

    private fun formatValues(value: Double, type: TachometerType, roundCeil: Boolean = false, roundFloor: Boolean = false): String = when (type) {
        TachometerType.DISTANCE -> {
            val finalValue = when {
                // Scaling by 10 rounds to tenths, e.g. 3.21 becomes 3.3 with ceil and 3.2 with
                // floor.
                roundCeil -> Math.ceil(value * 10) / 10
                roundFloor -> Math.floor(value * 10) / 10
                else -> value
            }
            String.format("%.1f", finalValue)
        }
        TachometerType.TIME -> {
            // The value is in seconds and is truncated to whole hours and minutes, e.g. 3725
            // becomes "01:02"; seconds are dropped.
            val hours = (value / 3600).toInt()
            val min = ((value % 3600) / 60).toInt()
            String.format("%02d:%02d", hours, min)
        }
        TachometerType.SPEED -> {
            // Rounded to a whole number, e.g. 27.6 shows as "28".
            String.format("%.0f", value)
        }
    }

    private fun renderLabels() {
        when (tachometerType) {
            TachometerType.DISTANCE -> {
                leftLabelTextView.text = context.getString(R.string.traveled_label)
                centerLabelTextView.text = context.getString(R.string.total_label)
                rightLabelTextView.text = context.getString(R.string.remaining_label)
            }
            TachometerType.TIME -> {
                leftLabelTextView.text = context.getString(R.string.past)
                centerLabelTextView.text = context.getString(R.string.total_label)
                rightLabelTextView.text = context.getString(R.string.remaining_label)
            }
            TachometerType.SPEED -> {
                leftLabelTextView.text = context.getString(R.string.average)
                centerLabelTextView.text = context.getString(R.string.actual)
                rightLabelTextView.text = context.getString(R.string.maximal)
            }
        }
    }

    private fun renderMeasureUnit() {
        when (tachometerType) {
            TachometerType.DISTANCE -> {
                leftMeasureUnitTextView.text = "km"
                centerMeasureUnitTextView.text = "km"
                rightMeasureUnitTextView.text = "km"
            }
            TachometerType.TIME -> {
                leftMeasureUnitTextView.text = "h"
                centerMeasureUnitTextView.text = "h"
                rightMeasureUnitTextView.text = "h"
            }
            TachometerType.SPEED -> {
                leftMeasureUnitTextView.text = "km/h"
                centerMeasureUnitTextView.text = "km/h"
                rightMeasureUnitTextView.text = "km/h"
            }
        }
    }

    // Styles a header label with white text on a red background, centred, with 3 px padding.
    fun TextView.setTachometerHeaderStyleWithText(text: String) {
        apply {
            textSize = 16.0f
            this.text = text
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setBackgroundColor(ContextCompat.getColor(context, R.color.rotherRed))
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            setPadding(3, 3, 3, 3)
        }
    }

    enum class TachometerType {
        DISTANCE, TIME, SPEED
    }
}
