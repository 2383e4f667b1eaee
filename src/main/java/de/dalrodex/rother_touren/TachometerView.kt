/*
 * Shows three readings of a tour (left, center and right) as distance, time or speed, each with
 * matching labels, units and a filled progress wedge. Callers set the mode with setType and the
 * numbers with setValues. Both store their input in the fields and then call refresh, which
 * rewrites every text view and queues a redraw of the circle. createChooserDialog lets the user
 * pick a mode: it shows three sample tachometers in a dialog, and a tap on one switches the
 * receiving view to that type and closes the dialog. drawProgessCircle paints the wedge into a
 * bitmap sized to the image view.
 */
package de.dalrodex.rother_touren

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlinx.android.synthetic.main.tachometer_layout.view.*

class TachometerView : LinearLayout {
    enum class TachometerType {
        DISTANCE, TIME, SPEED
    }

    // Chooses the formatting, labels and units for all three readings; it stays DISTANCE until
    // setType is called.
    var tachometerType = TachometerType.DISTANCE
    // All three readings stay null until setValues is called, and a null reading is shown as "--".
    var leftValue:Double? = null
    var centerValue:Double? = null
    var rightValue:Double? = null
    // Percentage for the progress wedge: 0 draws a quarter circle and 100 a full circle.
    var process: Int = 0

    constructor(context: Context?) : super(context) {
        // Attaching to root makes the layout's views children of this view, so the synthetic view
        // properties used below resolve. The refresh call then shows "--" for the empty readings.
        LayoutInflater.from(context).inflate(R.layout.tachometer_layout, this, true)
        refresh()
    }

    fun setType(tachometerType:TachometerType) {
        this.tachometerType = tachometerType
        refresh()
    }

    // GONE also removes the icon's space from the layout, and calling with no argument hides the
    // icon.
    fun setChangeImageViewIsVisible(visible:Boolean = false) {
        if (visible) {
            changeTachometerImageView.visibility = View.VISIBLE
        } else {
            changeTachometerImageView.visibility = View.GONE
        }
    }

    // Leaving out process resets the wedge to 0 rather than keeping the previous value.
    fun setValues(leftValue: Double, centerValue:Double, rightValue:Double, process:Int = 0) {
        this.leftValue = leftValue
        this.centerValue = centerValue
        this.rightValue = rightValue
        this.process = process
        refresh()
    }

    // Rewrites every view from the current fields, so it can follow any change to the type or the
    // values.
    fun refresh() {
        renderMeasureUnit()
        renderValues()
        renderCircle()
        renderLabels()
    }

    private fun renderCircle() {
        // Posting defers drawing until the view has been laid out. Drawing earlier would pass zero
        // width and height, which Bitmap.createBitmap rejects.
        circleImageView.post {
            circleImageView.drawProgessCircle(progress = process)
        }
    }

    private fun renderValues() {
        leftValueTextView.text = leftValue?.let { formatValues(it, tachometerType) } ?: "--"
        centerValueTextView.text = centerValue?.let { formatValues(it, tachometerType) } ?: "--"
        rightValueTextView.text = rightValue?.let { formatValues(it, tachometerType) } ?: "--"
    }

    private fun formatValues(value: Double, type:TachometerType):String {
        return when (type) {
            // Uses one decimal in the default locale; for example, 12.34 becomes "12.3", or "12,3"
            // where the locale uses a decimal comma.
            TachometerType.DISTANCE -> String.format("%.1f", value)
            TachometerType.TIME -> {
                // The value is in seconds. For example, 5430 gives 1 hour with 1830 s left over,
                // which is 30 minutes, so the result is "01:30"; leftover seconds are dropped.
                val hours = (value / 3600).toInt()
                val minutes = ((value % 3600) / 60).toInt()
                String.format("%02d:%02d", hours, minutes)
            }
            // Rounds to no decimals, so 12.6 becomes "13".
            TachometerType.SPEED -> String.format("%.0f", value)
        }
    }

    private fun renderLabels() {
        when (tachometerType) {
            TachometerType.DISTANCE -> {
                leftLabelTextView.text = context.getString(R.string.traveled_label)
                centerLabelTextView.text = context.getString(R.string.total_label)
                rightLabelTextView.text = context.getString(R.string.remainingLabel)
            }
            TachometerType.TIME -> {
                leftLabelTextView.text = context.getString(R.string.past)
                centerLabelTextView.text = context.getString(R.string.total_label)
                rightLabelTextView.text = context.getString(R.string.remainingLabel)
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

    // As a member extension, this is only reachable with a TachometerView in scope as receiver, as
    // in createChooserDialog.
    fun TextView.setTachometerHeaderStyleWithText(text: String) {
        textSize = 16f
        this.text = text
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setBackgroundColor(ContextCompat.getColor(context, R.color.rotherRed))
        gravity = Gravity.CENTER
        setPadding(3, 3, 3, 3)
    }
}

fun TachometerView.createChooserDialog(distanceTachometer: TachometerView, timeTachometer: TachometerView, speedTachometer: TachometerView) {
    // Declared before the listeners so their closures can dismiss the dialog. It is assigned
    // before show, so any tap finds it set.
    var alertDialog: AlertDialog? = null
    val alertDialogBuilder = AlertDialog.Builder(context!!, R.style.MyDialogTheme)
    alertDialogBuilder.setTitle(context.getString(R.string.tachometer_dialog_title))

    val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    val scrollView = ScrollView(context)
    scrollView.layoutParams = layoutParams
    val linearLayout = LinearLayout(context)
    linearLayout.layoutParams = layoutParams
    linearLayout.orientation = LinearLayout.VERTICAL
    scrollView.addView(linearLayout)
    scrollView.setPadding(0, 40, 0, 0)

    val distanceHeaderTextView = TextView(context)
    distanceHeaderTextView.setTachometerHeaderStyleWithText(context.getString(R.string.distance))
    val timeHeaderTextView = TextView(context)
    timeHeaderTextView.setTachometerHeaderStyleWithText(context.getString(R.string.time))
    val speedHeaderTextView = TextView(context)
    speedHeaderTextView.setTachometerHeaderStyleWithText(context.getString(R.string.speed))

    // Each sample gets its fixed type for display, while its click listener changes the type of
    // the receiver, which is the view the chooser was opened for.
    distanceTachometer.setType(TachometerView.TachometerType.DISTANCE)
    distanceTachometer.setOnClickListener {
        setType(TachometerView.TachometerType.DISTANCE)
        alertDialog?.dismiss()
    }
    timeTachometer.setType(TachometerView.TachometerType.TIME)
    timeTachometer.setOnClickListener {
        setType(TachometerView.TachometerType.TIME)
        alertDialog?.dismiss()
    }
    speedTachometer.setType(TachometerView.TachometerType.SPEED)
    speedTachometer.setOnClickListener {
        setType(TachometerView.TachometerType.SPEED)
        alertDialog?.dismiss()
    }

    linearLayout.addView(distanceHeaderTextView)
    linearLayout.addView(distanceTachometer)
    linearLayout.addView(timeHeaderTextView)
    linearLayout.addView(timeTachometer)
    linearLayout.addView(speedHeaderTextView)
    linearLayout.addView(speedTachometer)

    alertDialogBuilder.setView(scrollView)

    alertDialog = alertDialogBuilder.create()
    alertDialog.show()
}

fun ImageView.drawProgessCircle(progress: Int) {
    // Builds a new bitmap at the view's current size on every call, so the view must already be
    // laid out.
    val bmOverlay = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bmOverlay)
    canvas.drawColor(android.graphics.Color.TRANSPARENT)
    val p = android.graphics.Paint()
    p.isAntiAlias = true
    p.color = android.graphics.Color.BLACK
    p.style = android.graphics.Paint.Style.FILL
    p.strokeWidth = 5f

    val rectF = android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat())
    // sweep grows from 90 to 360 degrees as progress goes from 0 to 100
    val arcEndposition:Float = (progress.toFloat() / 100 * 270) + 90

    // Canvas angles run clockwise from the 3 o'clock position, and the wedge starts at 45 degrees.
    // For example, progress 50 gives a 225 degree sweep ending at 270 degrees, which is 12
    // o'clock. Using the center with a FILL paint draws a filled pie slice.
    canvas.drawArc(rectF, 45f, arcEndposition, true, p)
    this.setImageBitmap(bmOverlay)
}
