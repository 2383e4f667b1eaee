/*
 * Builds a settings screen as a dynamic widget list with two buttons: one opens a dialog where a
 * voucher code is typed and sent for validation, the other asks whether to delete stored data.
 * syncUI fills the list through showData and writes the version label, and createAdapter registers
 * the widget types the list maps. A voucher check first waits for the OneSignal user id, then
 * calls validateVoucher; on success it stores the returned guide id in
 * ConfigUtils.vouchersCollectionIds, offers the guide download and asks the server to remove the
 * voucher. Deletion runs in an Anko bg block, with a progress dialog and a toast posted to the UI
 * thread around it.
 */
package de.dalrodex.rother_touren.fragments

import android.app.ProgressDialog
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.onesignal.OneSignal

import cz.jalmevel.BaseApp
import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.Platform
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.VoucherHelper
import de.dalrodex.rother_touren.model.ValidateResponse
import de.dalrodex.rother_touren.network.RestClientObject
import de.dalrodex.rother_touren.utils.ConfigUtils
import de.dalrodex.rother_touren.utils.DeleteHelper
import de.dalrodex.rother_touren.utils.dp
import de.dalrodex.rother_touren.widgets.dynamics.SpaceWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

import org.jetbrains.anko.alert
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.runOnUiThread

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsFragment : BaseDynamicWidgetFragment() {

    override val title: String
        get() = getString(R.string.title_settings)

    override val fragmentLayoutId: Int
        get() = R.layout.fragment_settings

    override val hasOptionsMenu: Boolean
        get() = false

    override fun initAdditional() {
        with(listView) {
            // The colour is resolved through the app-wide context, and dividerHeight is in pixels,
            // so rows are split by a one-pixel grey line.
            setDivider(ColorDrawable(ContextCompat.getColor(BaseApp.getContext(), R.color.grayDelimiter)))
            dividerHeight = 1
        }
    }

    override fun syncUI(activity: FragmentActivity) {
        showData()
        // view!! requires the layout to be inflated when syncUI runs; the label reads like "Rother
        // 2.1 (34)" from version name and code.
        val txtVersion = view!!.findViewById<TextView>(R.id.txt_version)
        txtVersion.text = "Rother " + Platform.getAppVersionName() + " (" + Platform.getAppVersionCode() + ")"
    }

    private fun showData() {
        // Without an activity, getString and the dialogs below have no context, so the list is
        // left as it was.
        if (activity == null) return

        // A fresh model replaces the adapter's previous one, so repeated syncUI calls do not stack
        // duplicate buttons.
        val model = DynamicWidgetListModel()

        val btnVoucher = ButtonWidget().apply {
            text = getString(R.string.button_voucher)
            horizontalPadding = dp(6)
            onClickListener = View.OnClickListener {
                // A new EditText is made per click and becomes the dialog's custom view; its text
                // is read only when the redeem button is pressed.
                val text = EditText(activity)
                activity?.alert {
                    title = getString(R.string.button_voucher)
                    message = getString(R.string.dialog_voucher_message)
                    positiveButton(R.string.dialog_einlosen) {
                        // The code goes out as typed, including an empty string; acceptance is
                        // decided by the server reply.
                        checkVoucher(text.text.toString())
                    }
                    negativeButton(R.string.dialog_cancel) {
                        it.cancel()
                    }
                    customView = text
                }?.show()
            }
        }
        model.add(btnVoucher)

        val btnDeleteStoredData = ButtonWidget().apply {
            text = getString(R.string.button_stored_data_delete)
            horizontalPadding = dp(6)
            onClickListener = View.OnClickListener {
                // This screen passes deleteMaps = true, so choosing Yes here also removes maps;
                // other callers get false by default.
                activity?.let { showDeleteDialog(it, true) }
            }
        }
        model.add(btnDeleteStoredData)

        adapter.model = model
    }

    /**
     * Offers three choices: Yes calls deleteAll(true, deleteMaps), No still deletes through
     * deleteAll(false) with deleteMaps left to DeleteHelper's default, and the neutral button only
     * closes the dialog. setCancelable(false) means the dialog can only be left through one of
     * these buttons.
     */
    fun showDeleteDialog(activity: FragmentActivity, deleteMaps: Boolean = false) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.dialog_delete_title)).setCancelable(false)
                .setMessage(activity.getString(R.string.dialog_delete_text))
                .setPositiveButton(getAppContext().getString(R.string.yes),
                        { _, _ ->
                            bg {
                                // Declared outside the UI-thread block so that the dialog created
                                // there can be dismissed by the later UI-thread block.
                                var progressDialog: ProgressDialog? = null
                                context?.runOnUiThread {
                                    progressDialog = activity?.indeterminateProgressDialog(getString(R.string.deleting_in_process))
                                    progressDialog?.show()
                                }
                                // The dismiss and toast below are queued only after deleteAll
                                // returns on this background thread.
                                DeleteHelper.deleteAll(true, deleteMaps)
                                context?.runOnUiThread {
                                    progressDialog?.dismiss()
                                    // context?.let skips the toast if the fragment lost its
                                    // context while deleting.
                                    context?.let { Toast.makeText(it, getString(R.string.deleted), Toast.LENGTH_SHORT).show() }
                                }
                            }
                        })
                .setNegativeButton(getAppContext().getString(R.string.no),
                        { _, _ ->
                            bg {
                                var progressDialog: ProgressDialog? = null
                                context?.runOnUiThread {
                                    progressDialog = activity?.indeterminateProgressDialog(getString(R.string.deleting_in_process))
                                    progressDialog?.show()
                                }

                                // Same flow as Yes, but with the first argument false and no maps
                                // flag passed.
                                DeleteHelper.deleteAll(false)

                                context?.runOnUiThread {
                                    progressDialog?.dismiss()
                                    context?.let { Toast.makeText(it, getString(R.string.deleted), Toast.LENGTH_SHORT).show() }
                                }
                            }
                        })
                .setNeutralButton(activity.getString(R.string.dialog_neutral), { _, _ -> })

        builder.create().show()
    }

    /**
     * The REST call starts inside the idsAvailable callback because the push user id is part of
     * the request; the same userId is later sent to removeVoucher.
     */
    fun checkVoucher(voucherCode: String) {
        OneSignal.idsAvailable { userId, _ ->
            val call = RestClientObject.CLIENT_ETERNAL.validateVoucher(voucherCode, userId)
            // Shown before enqueue and dismissed in both onResponse and onFailure.
            val progressDialog: ProgressDialog? = activity?.indeterminateProgressDialog(getString(R.string.waiting))
            progressDialog?.show()
            call.enqueue(object : Callback<ValidateResponse> {
                override fun onResponse(call: Call<ValidateResponse>?, response: Response<ValidateResponse>?) {
                    // Two checks must pass: the HTTP code must be 2xx (201 / 100 == 2) and the
                    // body's status field must equal 200, so an HTTP 200 whose body says 404 is
                    // treated as invalid.
                    if (response != null && response.code() / 100 == 2 && response.body()?.status == 200) {
                        // The list is read, extended and assigned back, so the change goes through
                        // the ConfigUtils property setter.
                        val list = ConfigUtils.vouchersCollectionIds
                        response.body()?.guideId?.let {
                            list.add(it)
                            ConfigUtils.vouchersCollectionIds = list
                            VoucherHelper.showDownloadGuideDialog(activity, it)
                        }
                        // Removal is requested whether or not guideId was present, and both of its
                        // callbacks ignore the outcome.
                        RestClientObject.CLIENT_ETERNAL.removeVoucher(voucherCode, userId).enqueue(object : Callback<Any> {
                            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                            }

                            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                            }
                        })
                    } else {
                        // Reached for a null response, a non-2xx code, or a body status other than
                        // 200.
                        activity?.alert {
                            title = getString(R.string.error)
                            message = getString(R.string.invalid_coupon_msg)
                            positiveButton(R.string.ok) {}
                        }?.show()
                    }
                    // Runs after either branch, so the wait dialog closes even when the code is
                    // rejected.
                    progressDialog?.dismiss()
                }

                override fun onFailure(call: Call<ValidateResponse>?, t: Throwable?) {
                    // A failed request, as opposed to a rejected code, gets its own message.
                    t?.printStackTrace()
                    call?.cancel()
                    activity?.alert {
                        title = getString(R.string.error)
                        message = getString(R.string.voucher_cannot_be_send)
                        positiveButton(R.string.ok) {}
                    }?.show()
                    progressDialog?.dismiss()
                }
            })
        }
    }

    /**
     * Registers ButtonWidget, SpaceWidget and TextWidget with the mapper; showData builds only
     * ButtonWidgets.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val context = MapperContext().apply {
            register(ButtonWidget::class.java)
            register(SpaceWidget::class.java)
            register(TextWidget::class.java)
        }
        // activity!! requires the fragment to be attached when the adapter is created.
        return DynamicWidgetListAdapter(activity!!, context)
    }

    companion object {

        /**
         * Takes no arguments, so no bundle is attached to the fragment.
         */
        fun newInstance(): SettingsFragment {
            val fragment = SettingsFragment()
            return fragment
        }
    }
}
