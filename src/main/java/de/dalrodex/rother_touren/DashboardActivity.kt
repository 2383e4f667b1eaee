/*
 * Hosts the dashboard screen and makes its setup wait until storage and fine-location permissions
 * are held, using EasyPermissions. Once both are granted, the guarded method shows the upgrade
 * dialog if it is enabled, navigates to the dashboard, and may offer, once, to delete map tiles in
 * the background. If a permission is missing, it requests both. After the grant, the annotation
 * runs the same method again. After a denial, it asks again unless a permission was permanently
 * denied.
 */
package de.dalrodex.rother_touren

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.Toast

import cz.jalmevel.util.Toasts

import de.dalrodex.rother_touren.utils.DeleteHelper
import de.dalrodex.rother_touren.utils.RemoteConfigUtils

import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.indeterminateProgressDialog

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

const val RC_EXTERNAL_STORAGE_AND_LOCATION = 1

class DashboardActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DashboardActivity::class.java)
            context.startActivity(intent)
        }

         /**
          * This flag lives in the companion object, so it is shared by all instances. A granted
          * pass only clears it.
          */
         var refreshVouchers = false

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        fakeMethodPermissions()
    }

    /**
     * EasyPermissions calls this again once every permission for request code 1 is granted, so it
     * serves as both the first entry point and the post-grant continuation.
     */
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_AND_LOCATION)
    fun fakeMethodPermissions() {
        val perms = arrayOf(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        )

        if (EasyPermissions.hasPermissions(this, *perms)) {

            RemoteConfigUtils.showUpgradeDialogIfEnabled(this)

            navigationController.navigateToDashboard()

            if (Application.showMapDialog) {

                // The neutral button has an empty handler, so choosing later only closes the
                // dialog.
                val alertDialog: AlertDialog = AlertDialog.Builder(this@DashboardActivity).setTitle(getString(R.string.dialog_maptiles_title))
                    .setMessage(getString(R.string.dialog_maptiles_message))
                    .setNeutralButton(getString(R.string.dialog_maptiles_later)) { p0, p1 -> }
                    .setPositiveButton(getString(R.string.dialog_maptiles_delete)) { p0, p1 ->
                        Toast.makeText(this@DashboardActivity, getString(R.string.deleted), Toast.LENGTH_SHORT).show()

                        // The bg block runs the deletion off the main thread. The progress dialog
                        // and the toast are posted back to the UI thread, because views may only
                        // be touched there.
                        bg {

                            var pDialog: ProgressDialog? = null

                            runOnUiThread {
                                pDialog = indeterminateProgressDialog(getString(R.string.deleting_in_process))
                                pDialog?.show()
                            }

                            // This call runs on the background thread between the two UI posts.
                            DeleteHelper.deleteAll(false, true)

                            runOnUiThread {
                                pDialog?.dismiss()
                                Toast.makeText(this@DashboardActivity, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                            }
                        }

                    }.create()
                alertDialog.show()

                // The flag is cleared right after the dialog is shown, so it appears only once
                // until something sets the flag again.
                Application.showMapDialog = false
            }

            if (refreshVouchers) {
                refreshVouchers = false
            }

        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_location_rationale), RC_EXTERNAL_STORAGE_AND_LOCATION, *perms)

        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Toasts.showShortToast(getString(R.string.permission_message))
        // Asking again after an ordinary denial repeats the request. Once a permission is
        // permanently denied, the loop stops so the user is not prompted endlessly.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            fakeMethodPermissions()
        }
    }

    /**
     * Nothing is done here, because the annotated method already continues the setup after a
     * grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }
}
