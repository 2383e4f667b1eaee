/*
 * Builds a settings screen as a list of dynamic button widgets, with the app name and version
 * shown below it. The base class drives the screen through its hooks. createAdapter registers the
 * widget types the mapper can render. syncUI then builds a new list model and hands it to that
 * adapter. Deletion runs on a background pool, with a progress dialog shown and dismissed on the
 * UI thread. GPX picking starts with browseFroGpx, and its result comes back through
 * onActivityResult into onGpxResult.
 */
package de.dalrodex.library.fragments

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.BaseApp
import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.Platform
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.library.R
import de.dalrodex.library.getAppContext
import de.dalrodex.library.utils.DeleteHelper
import de.dalrodex.library.utils.VoucherUtils
import de.dalrodex.library.utils.browseFroGpx
import de.dalrodex.library.utils.dp
import de.dalrodex.library.utils.onGpxResult
import de.dalrodex.library.widgets.dynamics.SpaceWidget
import de.dalrodex.library.widgets.dynamics.TextWidget
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.jetbrains.anko.alert
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.toast

class SettingsFragment : BaseDynamicWidgetFragment() {
	companion object {
		fun newInstance(): SettingsFragment {
			return SettingsFragment()
		}
	}

	override val hasOptionsMenu: Boolean = false
	override val title: String
		get() = getString(R.string.title_settings)
	override val fragmentLayoutId: Int
		get() = R.layout.fragment_settings

	override fun initAdditional() {
		// dividerHeight is in pixels, so the list gets a one-pixel divider in the gray delimiter
		// colour.
		listView.divider = ColorDrawable(ContextCompat.getColor(BaseApp.getContext(), R.color.grayDelimiter))
		listView.dividerHeight = 1
	}

	override fun syncUI(activity: FragmentActivity) {
		showData()
		val view = requireView().findViewById<TextView>(R.id.txt_version)
		// Format is app name, a space, the version name, then the version code in parentheses.
		view!!.setText(getString(R.string.app_name) + " " + Platform.getAppVersionName() + " (" + Platform.getAppVersionCode() + ")")
	}

	private fun showData() {
		// Returns early when the fragment is detached, because the string lookups and click
		// handlers below need the activity.
		if (activity == null)
			return
		val model = DynamicWidgetListModel()

		// The voucher button is added only when this boolean resource is true.
		if (getAppContext().resources.getBoolean(R.bool.show_vouchers_in_settings)) {
			val buttonVoucher = ButtonWidget()
			buttonVoucher.text = getString(R.string.button_voucher)
			buttonVoucher.horizontalPadding = dp(6)
			buttonVoucher.onClickListener = View.OnClickListener {
				// A new EditText is made on each click, so every dialog starts empty. The positive
				// button reads its text only when pressed.
				var text = EditText(activity)
				activity?.alert {
					title = getString(R.string.button_voucher)
					message = getString(R.string.dialog_voucher_message)
					positiveButton(R.string.dialog_einlosen) { checkVoucher(text.text.toString()) }
					negativeButton(R.string.dialog_cancel) { it.cancel() }
					customView = text
				}?.show()
			}
			model.add(buttonVoucher)
		}

		val buttonStoredDataDelete = ButtonWidget()
		buttonStoredDataDelete.text = getString(R.string.button_stored_data_delete)
		buttonStoredDataDelete.horizontalPadding = dp(6)
		buttonStoredDataDelete.onClickListener = View.OnClickListener {
			// Passes true, which only affects the Yes choice in the delete dialog.
			activity?.let { showDeleteDialog(it, true) }
		}
		model.add(buttonStoredDataDelete)

		val buttonImportGPX = ButtonWidget()
		buttonImportGPX.text = getString(R.string.button_import_gpx)
		buttonImportGPX.horizontalPadding = dp(6)
		buttonImportGPX.onClickListener = View.OnClickListener {
			browseFroGpx(this)
		}
		model.add(buttonImportGPX)

		adapter.model = model
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Every activity result is forwarded to onGpxResult along with its request and result
		// codes.
		onGpxResult(this, requestCode, resultCode, data)
	}

	/**
	 * Non-cancelable dialog. Yes deletes with the first flag true and passes deleteMaps on. No
	 * deletes with false and the default for maps. The neutral button just closes the dialog.
	 */
	fun showDeleteDialog(activity: FragmentActivity,
						 deleteMaps: Boolean = false) {
		val builder = AlertDialog.Builder(activity)
		builder
				.setTitle(activity.getString(R.string.dialog_delete_title))
				.setCancelable(false)
				.setMessage(activity.getString(R.string.dialog_delete_text))
				.setPositiveButton(getAppContext()
						.getString(R.string.yes), DialogInterface.OnClickListener { _, _ ->
					GlobalScope.async(POOL) {
						// Kept in a var so the second UI-thread block can dismiss the dialog the
						// first one showed. Each context?. skips its UI step when the fragment is
						// detached.
						var pDialog: ProgressDialog? = null
						context?.runOnUiThread {
							pDialog = activity.indeterminateProgressDialog(getString(R.string.deleting_in_process))
							pDialog?.show()
						}
						// The deletion itself runs on the POOL thread, off the UI thread.
						DeleteHelper.deleteAll(true, deleteMaps)
						context?.runOnUiThread {
							pDialog?.dismiss()
							context?.toast(getString(R.string.deleted))
						}
					}
				})
				.setNegativeButton(getAppContext()
						.getString(R.string.no), DialogInterface.OnClickListener { _, _ ->
					GlobalScope.async(POOL) {
						var pDialog: ProgressDialog? = null
						context?.runOnUiThread {
							pDialog = activity.indeterminateProgressDialog(getString(R.string.deleting_in_process))
							pDialog?.show()
						}
						// Same flow as Yes, but deleteMaps is not passed, so its default applies.
						DeleteHelper.deleteAll(false)
						context?.runOnUiThread {
							pDialog?.dismiss()
							context?.toast(getString(R.string.deleted))
						}
					}
				})
				.setNeutralButton(activity.getString(R.string.dialog_neutral), DialogInterface.OnClickListener { _, _ ->
				})
		val dialog = builder.create()
		dialog.show()
	}

	internal fun checkVoucher(voucherCode: String) {
		// Redeems only while attached, and passes the code exactly as typed, including an empty
		// string.
		activity?.let { VoucherUtils.redeemVoucher(it, voucherCode) }
	}

	override fun createAdapter(): DynamicWidgetListAdapter {
		// Only the classes registered here can be mapped by the adapter.
		val context = MapperContext()
		// register all widgets data types
		context.register(ButtonWidget::class.java)
		context.register(SpaceWidget::class.java)
		context.register(TextWidget::class.java)

		// Requires the fragment to be attached when the adapter is created.
		return DynamicWidgetListAdapter(activity!!, context)
	}
}
