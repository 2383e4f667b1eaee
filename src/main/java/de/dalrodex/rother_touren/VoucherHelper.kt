/*
 * Shows a dialog that cannot be cancelled by back or outside taps, offering to download a guide.
 * Confirming hands the guide id to DownloadGuideHelper, and the negative button only closes the
 * dialog.
 */
package de.dalrodex.rother_touren

import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog

import de.dalrodex.rother_touren.utils.DownloadGuideHelper

object VoucherHelper {

    fun showDownloadGuideDialog(activity: FragmentActivity?, guideId: Int) {
        // Nothing is shown without a host activity, which the builder and the string lookups need.
        if (activity == null) return

        val builder = AlertDialog.Builder(activity)

        builder.setTitle(activity.getString(R.string.voucher_title)).setCancelable(false)
                .setMessage(activity.getString(R.string.guide_download_text))
                .setPositiveButton(activity.getString(R.string.dialog_herunterladen), { dialogInterface, i ->
                    val downloader = DownloadGuideHelper(activity)
                    // A new helper is created on each confirm, bound to the activity the dialog
                    // was shown for.
                    downloader.downloadGuide(guideId, true)
                })
                .setNegativeButton(activity.getString(R.string.dialog_neutral), { dialogInterface, i -> })

        val alert11 = builder.create()
        alert11.show()
    }
}
