package de.dalrodex.library

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import de.dalrodex.library.fragments.RatingDialogFragment
import de.dalrodex.library.utils.RatingUtils

import java.io.File

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.indeterminateProgressDialog

import org.osmdroid.config.Configuration

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

const val RC_EXTERNAL_STORAGE_AND_LOCATION = 1
class DashboardActivity: BaseActivity(), EasyPermissions.PermissionCallbacks {
    // Dialog shown when user has permaDenied certain Permissions.
    val permaDenyDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_main_permissions_denied_title))
                .setMessage(getString(R.string.dialog_main_permissions_denied_message))
                .setPositiveButton(getString(R.string.ok)){dialog, which ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                }.setCancelable(false).create()
    }

    // Set once the dashboard has been set up in this activity instance.
    private var dashboardSetUp = false

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DashboardActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Shared across instances; only cleared here when the dashboard is set up.
         */
        var refreshVouchers = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
    }

    // check location and storage permissions, set up the dashboard once they are granted
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_AND_LOCATION)
    fun fakeMethodPermissions() {
        // Both permissions are requested together; the dashboard is set up only when every one is
        // granted.
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // Already have permission, do the thing
            if (this.resources.getBoolean(R.bool.show_update_dialog)) {
                de.dalrodex.library.utils.RemoteConfigUtils.showUpgradeDialogIfEnabled(this)
            }

            dashboardSetUp = true
            navigationController.navigateToDashboard()

            if (de.dalrodex.library.Application.showMapDialog) {
                AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_maptiles_title))
                        .setMessage(getString(R.string.dialog_maptiles_message))
                        .setNeutralButton(getString(R.string.dialog_maptiles_later)){_,_->}
                        .setPositiveButton(getString(R.string.dialog_maptiles_delete)){_,_->
                            Toast.makeText(this, this.getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                            // Deletion runs off the main thread; the progress dialog is created
                            // through runOnUiThread, so pDialog may still be null when the later
                            // dismiss runs if deletion finishes first.
                            GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
                                var pDialog: ProgressDialog? = null
                                runOnUiThread {
                                    pDialog = indeterminateProgressDialog(getString(R.string.deleting_in_process))
                                    pDialog?.show()
                                }
                                de.dalrodex.library.utils.DeleteHelper.deleteAll(false, true)
                                runOnUiThread {
                                    pDialog?.dismiss()
                                    Toast.makeText(this@DashboardActivity, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }.create().show()
                // Cleared right after the dialog is shown, so the maptiles prompt appears at most
                // once per change of this flag, whatever button is pressed.
                de.dalrodex.library.Application.showMapDialog = false
            }

            // The run is counted before the rating check, so the current launch is included in the
            // count.
            RatingUtils.addRun()
            if (RatingUtils.shouldShowDialog(3, 5, true))
                RatingDialogFragment().show(supportFragmentManager, "rating_dialog")

            // The map base path is set to a location on primary external storage,
            // so the storage permission must already be granted when this line runs.
            Configuration.getInstance().osmdroidBasePath = File(Environment.getExternalStorageDirectory(), "osmdroid")

            if(refreshVouchers) {
            refreshVouchers = false
            }

            // Hides the permanent-denial dialog once permissions are present again, for example
            // after returning from settings.
            if(permaDenyDialog.isShowing)
                permaDenyDialog.hide()


        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_location_rationale),
                    RC_EXTERNAL_STORAGE_AND_LOCATION, *perms)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
            // Explain to the user that the feature is unavailable because the
            // features requires a permission that the user has denied.
            if (!permaDenyDialog.isShowing) {
                permaDenyDialog.show()
            }

        // Unless a permission is permanently denied, re-running the check after a denial either
        // finishes setup or triggers another permission request.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms))
            fakeMethodPermissions()

    }

    override fun onResume() {
        super.onResume()
        if (!dashboardSetUp)
            fakeMethodPermissions()
    }

}
