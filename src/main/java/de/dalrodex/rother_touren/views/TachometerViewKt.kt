/*
 * Builds the type chooser dialog and draws the progress arc for TachometerView.
 * createChooserDialog sets each of three supplied views to one type and stacks them under red
 * header labels in a scrolling column. It shows that column in an AlertDialog, and tapping a view
 * switches the receiver to that type and dismisses the dialog. drawProgessCircle runs from
 * renderCircle's posted callback, once the ImageView has been measured.
 */
@file:JvmName("TachometerViewKt")

package de.dalrodex.rother_touren.views

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v7.app.AlertDialog
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import de.dalrodex.rother_touren.R

fun TachometerView.createChooserDialog(distanceTachometer: TachometerView,
                                       timeTachometer: TachometerView,
                                       speedTachometer: TachometerView,
                                       onDismiss: DialogInterface.OnDismissListener)
{
    val builder = AlertDialog.Builder(this.context!!, R.style.MyDialogTheme)
    // Declared before the click listeners so their lambdas capture it; it is assigned only after
    // create, hence the safe calls.
    var alertDialog: AlertDialog? = null

    builder.setTitle(this.context.getString(R.string.title_tachometer_dialog))

    val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    val scrollView = ScrollView(this.context)
    scrollView.layoutParams = layoutParams
    val container = LinearLayout(this.context)
    container.layoutParams = layoutParams
    container.orientation = LinearLayout.VERTICAL
    scrollView.addView(container)
    // Padding is in raw pixels and pushes the column 40 px below the title.
    scrollView.setPadding(0, 40, 0, 0)

    val distanceTachometerLabel = TextView(this.context)
    val distanceTachometerText = this.context.getString(R.string.distance)
    // with(this) brings the receiver into scope so TachometerView's member extension can be called
    // on a TextView.
    with (this) { distanceTachometerLabel.setTachometerHeaderStyleWithText(distanceTachometerText) }

    val timeTachometerLabel = TextView(this.context)
    val timeTachometerText = this.context.getString(R.string.time)
    with (this) { timeTachometerLabel.setTachometerHeaderStyleWithText(timeTachometerText) }

    val speedTachometerLabel = TextView(this.context)
    val speedTachometerText = this.context.getString(R.string.speed)
    with (this) { speedTachometerLabel.setTachometerHeaderStyleWithText(speedTachometerText) }

    // setType refreshes each preview, and setOnClickListener replaces any listener the caller set
    // earlier on that view.
    distanceTachometer.setType(TachometerView.TachometerType.DISTANCE)
    distanceTachometer.setOnClickListener {
        this.setType(TachometerView.TachometerType.DISTANCE)
        alertDialog?.dismiss()
    }

    timeTachometer.setType(TachometerView.TachometerType.TIME)
    timeTachometer.setOnClickListener {
        this.setType(TachometerView.TachometerType.TIME)
        alertDialog?.dismiss()
    }

    speedTachometer.setType(TachometerView.TachometerType.SPEED)
    speedTachometer.setOnClickListener {
        this.setType(TachometerView.TachometerType.SPEED)
        alertDialog?.dismiss()
    }

    // onDismiss runs on every dismissal, including the one triggered by a tap, so the caller can
    // react to the new type there.
    builder.setOnDismissListener(onDismiss)
    container.addView(distanceTachometerLabel)
    // Each supplied tachometer must not already have a parent, or addView throws
    // IllegalStateException.
    container.addView(distanceTachometer)
    container.addView(timeTachometerLabel)
    container.addView(timeTachometer)
    container.addView(speedTachometerLabel)
    container.addView(speedTachometer)
    builder.setView(scrollView)
    alertDialog = builder.create()
    alertDialog.show()
}

fun ImageView.drawProgessCircle(progress: Int)
{
    // Skips drawing until the view has been laid out, since createBitmap rejects a zero width or
    // height.
    if (this.height > 0 && this.width > 0) {
        val imageBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(imageBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.strokeWidth= 5.0f
        // Draws a filled pie wedge starting at 45° (lower right, with angles running clockwise
        // from 3 o'clock) and sweeping 90° plus up to 270°. Progress 0 gives a 90° wedge at the
        // bottom, 50 gives 225°, and 100 gives a full circle.
        canvas.drawArc(RectF(0.0f, 0.0f, this.width.toFloat(), this.height.toFloat()), 45.0f, (progress.toFloat() / 100 * 270) + 90, true, paint)

        // A new bitmap matching the current view size is created on every call.
        this.setImageBitmap(imageBitmap)
    }
}
