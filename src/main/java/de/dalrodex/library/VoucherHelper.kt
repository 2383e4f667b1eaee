/*
 * Offers to download a guide in a dialog. Confirming creates a DownloadGuideHelper and passes it
 * the guide id; the negative button only closes the dialog.
 */
package de.dalrodex.library

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import de.dalrodex.library.utils.DownloadGuideHelper

object VoucherHelper {

    fun showDownloadGuideDialog(activity: FragmentActivity?, guideId: Int) {

        // A null activity leaves no context for the dialog, so the call does nothing.
        if (activity==null){
            return;
        }

        val builder = AlertDialog.Builder(activity)
        // Because the dialog is not cancelable, back presses and outside taps do not dismiss it;
        // only the two buttons close it.
        builder.setTitle(activity.getString(R.string.voucher_title)).
                setCancelable(false).
                setMessage(activity.getString(R.string.guide_download_text)).
                setPositiveButton(activity.getString(R.string.dialog_herunterladen)) { dialog, which ->
                    val downloadGuideHelper = DownloadGuideHelper(activity)
                    downloadGuideHelper.downloadGuide(guideId,true)
                }.
                setNegativeButton(activity.getString(R.string.dialog_neutral)) { dialog, which -> }

        val dialog = builder.create()

        dialog.show()

    }

}
