/*
 * Context extensions that resolve colors and drawables through ContextCompat and show
 * non-cancelable, one-button alert dialogs whose OK button is tinted rotherRed. Each dialog is
 * shown before it is returned, so callers get a visible dialog they can still adjust.
 */
package de.dalrodex.rother_touren.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

import de.dalrodex.rother_touren.R

fun Context.getMyColor(resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

fun Context.getMyDrawable(resId: Int): Drawable? {
    return ContextCompat.getDrawable(this, resId)
}


fun Context.showOkDialog(title: String, content: String): AlertDialog {

    // The dialog needs this context's window; the application context has none.
    val messageDialog = AlertDialog.Builder(this)
    messageDialog.setTitle(title)
            .setCancelable(false)
            .setMessage(content)
            .setPositiveButton(getString(R.string.ok)) { dialogInterface, i -> }

    val dialog = messageDialog.create()
    // show() must come before getButton, because the button does not exist until the dialog is
    // shown; before that, getButton returns null.
    dialog.show()

    (dialog.getButton(AlertDialog.BUTTON_POSITIVE)).setTextColor(getMyColor(R.color.rotherRed))

    return dialog
}

fun Context.showNoConnectionToInternetDialog(): AlertDialog {

    // Same context choice as showOkDialog.
    val messageDialog = AlertDialog.Builder(this)
    messageDialog.setTitle(getString(R.string.error_nointernet))
            .setCancelable(false)
            .setMessage(getString(R.string.error_nointernet_message))
            .setPositiveButton(getString(R.string.ok)) { dialogInterface, i -> }

    val dialog = messageDialog.create()
    dialog.show()

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getMyColor(R.color.rotherRed))

    return dialog
}
