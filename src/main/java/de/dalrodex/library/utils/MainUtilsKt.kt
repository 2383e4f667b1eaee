/*
 * Context extensions that fetch colors and drawables through ContextCompat, and build, show and
 * return dialogs that have only an OK button. Back presses and outside taps cannot dismiss these
 * dialogs, and callers may adjust the returned dialog further.
 */
@file:JvmName("MainUtilsKt")

package de.dalrodex.library.utils

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import de.dalrodex.library.R

fun Context.getMyColor(id: Int): Int = ContextCompat.getColor(this, id)

fun Context.getMyDrawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

fun Context.showOkDialog(title: String, content: String): AlertDialog {
    // The application context cannot host a dialog, so this context is always used.
    val builderD = AlertDialog.Builder(this)

    builderD.setTitle(title)
        .setCancelable(false)
        .setMessage(content)
        .setPositiveButton(this.getString(R.string.ok)) { _, _ -> }
    val dialog = builderD.create()

    dialog.show()
    // getButton returns null until the dialog is shown, so the button is recolored only after
    // show().
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getMyColor(R.color.rotherRed))

    return dialog
}


/**
 * Same layout as showOkDialog, with fixed no-internet title and message strings.
 */
fun Context.showNoConnectionToInternetDialog(): AlertDialog {
    // Same context choice as showOkDialog.
    val builderD = AlertDialog.Builder(this)

    builderD.setTitle(this.getString(R.string.error_nointernet))
        .setCancelable(false)
        .setMessage(this.getString(R.string.error_nointernet_message))
        .setPositiveButton(this.getString(R.string.ok)) { _, _ -> }
    val dialog = builderD.create()

    dialog.show()
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getMyColor(R.color.rotherRed))

    return dialog
}
