@file:JvmName("MainUtilsKt")

package de.dalrodex.library.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import de.dalrodex.library.R

fun Context.getMyColor(id: Int): Int = ContextCompat.getColor(this, id)

fun Context.getMyDrawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

fun Context.showOkDialog(title: String, content: String): AlertDialog {
    // A finishing activity cannot host a dialog, so the application context is used instead.
    val alertaContext = if (this is Activity && this.isFinishing) this.getApplicationContext() else this
    val builderD = AlertDialog.Builder(alertaContext)

    builderD.setTitle(title)
        .setCancelable(false)
        .setMessage(content)
        .setPositiveButton(this.getString(R.string.ok)) { _, _ -> }
    val dialog = builderD.create()

    // The positive button exists only after show(), so the color is set afterwards.
    dialog.show()
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(alertaContext.getMyColor(R.color.rotherRed))

    return dialog
}


fun Context.showNoConnectionToInternetDialog(): AlertDialog {
    // Same fallback as showOkDialog for a finishing activity.
    val alertaContext = if (this is Activity && this.isFinishing) this.getApplicationContext() else this
    val builderD = AlertDialog.Builder(alertaContext)

    builderD.setTitle(this.getString(R.string.error_nointernet))
        .setCancelable(false)
        .setMessage(this.getString(R.string.error_nointernet_message))
        .setPositiveButton(this.getString(R.string.ok)) { _, _ -> }
    val dialog = builderD.create()

    dialog.show()
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(alertaContext.getMyColor(R.color.rotherRed))

    return dialog
}
