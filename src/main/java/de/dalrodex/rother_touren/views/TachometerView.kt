/*
 * Shows one of three tachometer readings (distance, time or speed) as three formatted values with
 * units and captions, plus a filled progress arc. The state lives in the type, the three nullable
 * values and process. setType and setValues store their arguments and call refresh. refresh then
 * rewrites units, values, circle and captions from that state in one pass. Assigning the public
 * properties directly changes nothing on screen until refresh is called.
 */
package de.dalrodex.rother_touren.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import de.dalrodex.rother_touren.R

class TachometerView(context: Context?): LinearLayout(context) {

    enum class TachometerType {
        DISTANCE,
        TIME,
        SPEED
    }

    var tachometerType = TachometerType.DISTANCE
    var leftValue: Double? = null
    var centerValue: Double? = null
    var rightValue: Double? = null
    /**
     * Progress in percent for the arc; drawProgessCircle maps 0 to a 90° wedge and 100 to a full
     * circle.
     */
    var process: Int = 0


    init {
        // Inflates into this view itself, so every findViewById below resolves to a child of this
        // tachometer.
        LayoutInflater.from(context).inflate(R.layout.layout_tachometer, this, true)
        // Draws the default DISTANCE layout right after inflation, with every value shown as "--".
        refresh()
    }

    fun setType(tachometerType: TachometerType) {
        this.tachometerType = tachometerType
        this.refresh()
    }

    /**
     * GONE removes the change icon from layout entirely, so the other content takes its space;
     * calling with no argument hides it.
     */
    fun setChangeImageViewIsVisible(visible: Boolean = false) {
        if (visible) {
            this.findViewById<ImageView>(R.id.changeTachometerImageView).visibility = View.VISIBLE
        } else {
            this.findViewById<ImageView>(R.id.changeTachometerImageView).visibility = View.GONE
        }
    }

    /**
     * Every argument has a default, so a value left out is reset to null (shown as "--") or to 0
     * rather than kept.
     */
    fun setValues(leftValue: Double? = null,
                  centerValue: Double? = null,
                  rightValue: Double? = null,
                  process: Int = 0) {
        this.leftValue = leftValue
        this.centerValue = centerValue
        this.rightValue = rightValue
        this.process = process

        this.refresh()
    }

    fun refresh() {
        this.renderMeasureUnit()
        this.renderValues()
        this.renderCircle()
        this.renderLabels()
    }

    private fun renderCircle() {
        // Posting defers drawing until after the pending layout pass, so the ImageView has a
        // non-zero size; drawProgessCircle does nothing while width or height is 0. process is
        // read when the runnable runs, so the newest value is drawn.
        this.findViewById<ImageView>(R.id.circleImageView).post {
            val imageView = this.findViewById<ImageView>(R.id.circleImageView)
            imageView.drawProgessCircle(process)
        }
    }

    private fun renderValues() {
        // Left is floored and right is ceiled to one decimal, while center is rounded normally;
        // the flags only matter for DISTANCE. For example, 12.34 gives left "12.3" and right
        // "12.4". A null value shows "--".
        this.findViewById<TextView>(R.id.leftValueTextView).text = leftValue?.let {
            this.formatValues(it, this.tachometerType, false, true)
        } ?: run { "--" }

        this.findViewById<TextView>(R.id.centerValueTextView).text = centerValue?.let {
            this.formatValues(it, this.tachometerType)
        } ?: run { "--" }

        this.findViewById<TextView>(R.id.rightValueTextView).text = rightValue?.let {
            this.formatValues(it, this.tachometerType, true)
        } ?: run { "--" }
    }

    /**
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private fun formatValues(value: Double, type: TachometerType, roundCeil: Boolean = false, roundFloor: Boolean = false): String {
        when (type) {
            TachometerType.DISTANCE -> {
                var doubleValue = value

                if (roundCeil) {
                    // Scaling by 10 before ceil or floor rounds at the first decimal: 3.21 gives
                    // ceil 3.3 and floor 3.2.
                    doubleValue = Math.ceil(doubleValue * 10) / 10.0
                } else if (roundFloor) {
                    doubleValue = Math.floor(doubleValue * 10) / 10.0
                }

                return String.format("%.1f", doubleValue)
            }
            TachometerType.TIME -> {
                // value is taken as seconds. Both parts truncate and leftover seconds are dropped:
                // 5430 gives 1 h, and 1830 s gives 30 min, so the result is "01:30". Hours above
                // 99 print with more digits.
                val hours = (value / 3600.0).toInt()
                val minutes = ((value % 3600.0) / 60).toInt()

                return String.format("%02d:%02d", hours, minutes)
            }
            TachometerType.SPEED -> {
                // Rounds to a whole number, e.g. 23.6 becomes "24".
                return String.format("%.0f", value)
            }
        }
    }

    private fun renderLabels() {
        // Captions are set in the same left/center/right slot order as the values written by
        // renderValues.
        when (tachometerType) {
            TachometerType.DISTANCE -> {
                this.findViewById<TextView>(R.id.leftLabelTextView).text = this.context.getString(R.string.traveled_label)
                this.findViewById<TextView>(R.id.centerLabelTextView).text = this.context.getString(R.string.total_label)
                this.findViewById<TextView>(R.id.rightLabelTextView).text = this.context.getString(R.string.remaining_label)
            }
            TachometerType.TIME -> {
                this.findViewById<TextView>(R.id.leftLabelTextView).text = this.context.getString(R.string.past)
                this.findViewById<TextView>(R.id.centerLabelTextView).text = this.context.getString(R.string.total_label)
                this.findViewById<TextView>(R.id.rightLabelTextView).text = this.context.getString(R.string.remaining_label)
            }
            TachometerType.SPEED -> {
                this.findViewById<TextView>(R.id.leftLabelTextView).text = this.context.getString(R.string.average)
                this.findViewById<TextView>(R.id.centerLabelTextView).text = this.context.getString(R.string.actual)
                this.findViewById<TextView>(R.id.rightLabelTextView).text = this.context.getString(R.string.maximal)
            }
        }
    }

    private fun renderMeasureUnit() {
        // Units are fixed strings rather than resources and are the same for all three slots of a
        // type.
        when (tachometerType) {
            TachometerType.DISTANCE -> {
                this.findViewById<TextView>(R.id.leftMeasureUnitTextView).text = "km"
                this.findViewById<TextView>(R.id.centerMeasureUnitTextView).text = "km"
                this.findViewById<TextView>(R.id.rightMeasureUnitTextView).text = "km"
            }
            TachometerType.TIME -> {
                this.findViewById<TextView>(R.id.leftMeasureUnitTextView).text = "h"
                this.findViewById<TextView>(R.id.centerMeasureUnitTextView).text = "h"
                this.findViewById<TextView>(R.id.rightMeasureUnitTextView).text = "h"
            }
            TachometerType.SPEED -> {
                this.findViewById<TextView>(R.id.leftMeasureUnitTextView).text = "km/h"
                this.findViewById<TextView>(R.id.centerMeasureUnitTextView).text = "km/h"
                this.findViewById<TextView>(R.id.rightMeasureUnitTextView).text = "km/h"
            }
        }
    }

    /**
     * Member extension: it can only be called where a TachometerView is in scope, which is why the
     * chooser dialog wraps each call in with(this). The text size is in sp; the padding of 3 is
     * raw pixels.
     */
    fun TextView.setTachometerHeaderStyleWithText(text: String) {
        this.setTextSize(16.0f)
        this.setText(text)
        this.setTextColor(ContextCompat.getColor(this.context, R.color.white))
        this.setBackgroundColor(ContextCompat.getColor(this.context, R.color.rotherRed))
        this.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)

        val margin = 3
        this.setPadding(margin, margin, margin, margin)
    }
}
