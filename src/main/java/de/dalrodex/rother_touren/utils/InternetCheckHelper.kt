package de.dalrodex.rother_touren.utils

import android.app.Activity
import android.support.v7.app.AlertDialog

import cz.jalmevel.util.NetworkUtils

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.appContext

/**
 * Helper to check if App is connected to internet.
 */
object InternetCheckHelper {

    /**
     * Check connection.
     *
     * @return true if connected, false otherwise
     */
    val isConnected: Boolean
        get() = NetworkUtils.checkConnection(appContext)

    /**
     * Show the no-internet error dialog.
     * @param activity current activity (required)
     */
    fun showDialog(activity: Activity) {
        // Returns the shown dialog, so the button can be recoloured here; showOkDialog already
        // applies the same colour.
        activity.showOkDialog(activity.getString(R.string.error_nointernet),
                activity.getString(R.string.error_download_content)).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getMyColor(R.color.rotherRed))
    }

    /**
     * Returns true, if App is connected.
     * Shows dialog if not connected.
     *
     * @return true if connected, false otherwise
     */
    fun checkInternet(activity: Activity): Boolean {
        // Checks the connection at call time; nothing is cached between calls.
        return when {
            isConnected -> true
            else -> {
                // Dialog only on failure, so callers must not show their own message too.
                showDialog(activity)
                false
            }
        }
    }
}
