/*
 * Checks connectivity through the application context and, when the device is offline, shows a
 * blocking no-internet dialog in the given activity. checkInternet combines both steps and tells
 * the caller whether to go on.
 */
package de.dalrodex.library.utils

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AlertDialog

import cz.jalmevel.util.NetworkUtils

import de.dalrodex.library.R
import de.dalrodex.library.getAppContext

object InternetCheckHelper {

    fun isConnected(): Boolean {
        // Uses the app context, so this needs no activity.
        return NetworkUtils.checkConnection(getAppContext())
    }

    fun showDialog(activity: Activity) {
        val activ = activity as Context
        val dialog = activ.showOkDialog(activ.getString(R.string.error_nointernet), activ.getString(R.string.error_download_content))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activ.getMyColor(R.color.rotherRed))
    }

    fun checkInternet(activity: Activity): Boolean {
        // The dialog is shown only on failure, and false is still returned at once.
        if (!isConnected()) {
            showDialog(activity)
            return false
        }
        return true
    }

}
