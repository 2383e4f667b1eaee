/*
 * A three-column gauge that shows left, center and right values over a filled arc whose size
 * follows process. tachometerType chooses the labels, units and number format. setType and
 * setValues store their state and call refresh, which rewrites units, values, arc and labels from
 * the current fields. The top-level createChooserDialog lists three tachometers, one per type, in
 * a scrolling dialog and applies the tapped type to its receiver. drawProgessCircle renders the
 * arc into the ImageView's bitmap.
 */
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
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog

class TachometerView(context: Context) : LinearLayout(context) {
    var leftValue: Double? = null
    var centerValue: Double? = null
    var rightValue: Double? = null
    /**
     * Fill percentage for the arc, stored as given with no clamping.
     */
    var process = 0
    var tachometerType: TachometerType = TachometerType.DISTANCE
    /**
     * Each getter runs findViewById on every access and throws through !! if the id is missing
     * from the inflated layout.
     */
    private val changeTachometerImageView: ImageView get() = findViewById(R.id.changeTachometerImageView)!!
    private val circleImageView: ImageView get() = findViewById(R.id.circleImageView)!!
    private val leftValueTextView: TextView get() = findViewById(R.id.leftValueTextView)!!
    private val centerValueTextView: TextView get() = findViewById(R.id.centerValueTextView)!!
    private val rightValueTextView: TextView get() = findViewById(R.id.rightValueTextView)!!
    private val leftLabelTextView: TextView get() = findViewById(R.id.leftLabelTextView)!!
    private val centerLabelTextView: TextView get() = findViewById(R.id.centerLabelTextView)!!
    private val rightLabelTextView: TextView get() = findViewById(R.id.rightLabelTextView)!!
    private val leftMeasureUnitTextView: TextView get() = findViewById(R.id.leftMeasureUnitTextView)!!
    private val centerMeasureUnitTextView: TextView get() = findViewById(R.id.centerMeasureUnitTextView)!!
    private val rightMeasureUnitTextView: TextView get() = findViewById(R.id.rightMeasureUnitTextView)!!

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tachometer, this, true)
        refresh()
    }

    fun setType(tachometerType: TachometerType) {
        this.tachometerType = tachometerType
        refresh()
    }

    /**
     * GONE, unlike INVISIBLE, also frees the icon's space. Calling with no argument hides the
     * icon.
     */
    fun setChangeImageViewIsVisible(visible: Boolean = false) {
        if (visible) {
            changeTachometerImageView.visibility = ImageView.VISIBLE
        } else {
            changeTachometerImageView.visibility = View.GONE
        }
    }

    /**
     * Every argument has a default, so any value left out is reset to null and shows "--", and
     * process goes back to 0.
     */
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
        // post defers drawing until a later turn of the UI queue, after layout can size the view.
        // drawProgessCircle draws nothing while width or height is 0, so the render made from init
        // would otherwise show no arc.
        circleImageView.post {
            circleImageView.drawProgessCircle(process)
        }
    }

    /**
     * The left value rounds down and the right value rounds up. For distances, the traveled figure
     * therefore never reads above its true value and the remaining figure never below it.
     */
    private fun renderValues() {
        leftValueTextView.text = if (leftValue != null) formatValues(leftValue!!, tachometerType, false, true) else "--"
        centerValueTextView.text = if (centerValue != null) formatValues(centerValue!!, tachometerType, false, false) else "--"
        rightValueTextView.text = if (rightValue != null) formatValues(rightValue!!, tachometerType, true, false) else "--"
    }

    /**
     * Only DISTANCE uses the rounding flags. For 12.34, roundFloor gives floor(123.4)/10 = 12.3
     * and roundCeil gives 12.4, while plain %.1f also gives 12.3. TIME reads the value as seconds:
     * 5430 gives 1 hour and 1830/60 = 30 minutes, so "01:30", with leftover seconds dropped.
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private fun formatValues(value: Double, type: TachometerType, roundCeil: Boolean = false, roundFloor: Boolean = false): String = when (type) {
        TachometerType.DISTANCE -> {
            val finalValue = when {
                roundCeil -> Math.ceil(value * 10) / 10
                roundFloor -> Math.floor(value * 10) / 10
                else -> value
            }
            String.format("%.1f", finalValue)
        }
        TachometerType.TIME -> {
            val hours = (value / 3600).toInt()
            val min = ((value % 3600) / 60).toInt()
            String.format("%02d:%02d", hours, min)
        }
        TachometerType.SPEED -> {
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

    /**
     * As a member extension, this is callable only where a TachometerView is the implicit
     * receiver, as in createChooserDialog. textSize is in sp and the padding is in pixels.
     */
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


/**
 * The three tachometers passed in are added to a new layout, so none may already have a parent, or
 * addView throws IllegalStateException. onDismiss fires on any dismissal, including the one each
 * tap triggers.
 */
fun TachometerView.createChooserDialog(
    distanceTachometer: TachometerView,
    timeTachometer: TachometerView,
    speedTachometer: TachometerView,
    onDismiss: DialogInterface.OnDismissListener
) {

    val builder = AlertDialog.Builder(context!!, R.style.MyDialogTheme)
    builder.setTitle(context.getString(R.string.title_tachometer_dialog))
    val params = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    val scrollView = ScrollView(context)
    scrollView.layoutParams = params
    val linearLayout = LinearLayout(context)
    linearLayout.layoutParams = params
    linearLayout.orientation = LinearLayout.VERTICAL
    scrollView.addView(linearLayout)
    scrollView.setPadding(0, 40, 0, 0)
    // Starts as null because the click listeners are created before the dialog exists. They read
    // it at tap time, after it has been assigned.
    var dialog: AlertDialog? = null

    val distanceTextView = TextView(context)
    distanceTextView.setTachometerHeaderStyleWithText(context.getString(R.string.distance))

    val timeTextView = TextView(context)
    timeTextView.setTachometerHeaderStyleWithText(context.getString(R.string.time))

    val speedTextView = TextView(context)
    speedTextView.setTachometerHeaderStyleWithText(context.getString(R.string.speed))

    distanceTachometer.setType(TachometerView.TachometerType.DISTANCE)
    distanceTachometer.setOnClickListener {
        // The unqualified setType is the receiver's, so the choice is stored on this view, not on the
        // tapped tachometer.
        setType(TachometerView.TachometerType.DISTANCE)
        dialog?.dismiss()
    }

    timeTachometer.setType(TachometerView.TachometerType.TIME)
    timeTachometer.setOnClickListener {
        setType(TachometerView.TachometerType.TIME)
        dialog?.dismiss()
    }

    speedTachometer.setType(TachometerView.TachometerType.SPEED)
    speedTachometer.setOnClickListener {
        setType(TachometerView.TachometerType.SPEED)
        dialog?.dismiss()
    }

    builder.setOnDismissListener(onDismiss)
    linearLayout.addView(distanceTextView)
    linearLayout.addView(distanceTachometer)
    linearLayout.addView(timeTextView)
    linearLayout.addView(timeTachometer)
    linearLayout.addView(speedTextView)
    linearLayout.addView(speedTachometer)

    builder.setView(scrollView)
    dialog = builder.create()
    dialog.show()
}

/**
 * Creates a new bitmap the size of the view on each call and replaces the image with it. A view
 * not yet laid out is left unchanged.
 */
fun ImageView.drawProgessCircle(progress: Int) {
    if (height > 0 && width > 0) {
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        canvas.drawColor(Color.TRANSPARENT)

        // FILL together with useCenter true draws a solid wedge from the centre, not a ring. At
        // 50% the sweep is 50/100*270+90 = 225 degrees, clockwise from the 45 degree start.
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 5f

        // Sweep grows from 90 degrees at 0% to 360 degrees at 100%
        canvas.drawArc(RectF(0f, 0f, width.toFloat(), height.toFloat()), 45f, progress.toFloat() / 100 * 270 + 90, true, paint)

        this.setImageBitmap(output)
    }
}
