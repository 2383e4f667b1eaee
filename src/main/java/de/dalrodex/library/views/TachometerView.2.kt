package de.dalrodex.library.views

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import de.dalrodex.library.R

/**
 * Shows the three given tachometers in a scrollable list; tapping one copies its type onto this
 * view and closes the dialog, after which onDismiss runs.
 */
fun TachometerView.createChooserDialog(
    distanceTachometer: TachometerView,
    timeTachometer: TachometerView,
    speedTachometer: TachometerView,
    onDismiss: DialogInterface.OnDismissListener
) {

    // Throws if the view has no context.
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
    // Raw pixels, not dp, so the top gap varies with screen density.
    scrollView.setPadding(0, 40, 0, 0)
    // Declared before the click listeners so they can capture it; it stays null until create(), so
    // a tap before then dismisses nothing.
    var dialog: AlertDialog? = null

    val distanceTextView = TextView(context)
    setTachometerHeaderStyleWithText(distanceTextView, context.getString(R.string.distance))

    val timeTextView = TextView(context)
    setTachometerHeaderStyleWithText(timeTextView, context.getString(R.string.time))

    val speedTextView = TextView(context)
    setTachometerHeaderStyleWithText(speedTextView, context.getString(R.string.speed))

    distanceTachometer.type = TachometerView.TachometerType.DISTANCE
    distanceTachometer.setOnClickListener {
        // The unqualified type is the receiver's, so the choice is stored on this view, not on the
        // tapped tachometer.
        type = TachometerView.TachometerType.DISTANCE
        dialog?.dismiss()
    }

    timeTachometer.type = TachometerView.TachometerType.TIME
    timeTachometer.setOnClickListener {
        type = TachometerView.TachometerType.TIME
        dialog?.dismiss()
    }

    speedTachometer.type = TachometerView.TachometerType.SPEED
    speedTachometer.setOnClickListener {
        type = TachometerView.TachometerType.SPEED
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

fun ImageView.drawProgessCircle(progress: Int) {
    // A zero width or height would make createBitmap throw, so nothing is drawn before layout.
    if (height > 0 && width > 0) {
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        canvas.drawColor(Color.TRANSPARENT)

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
