/*
 * Redeems a voucher code for a single guide. It first hands the work to
 * GuidesHelper.ensureAllGuidesDownloaded, then gets the push user id from OneSignal and asks the
 * server to validate the code. The returned guide id is checked against the local guide database
 * and, optionally, an expected id. On success the id is appended to the stored voucher collection
 * ids, the voucher may be removed on the server, the activity navigates to the guide detail, and a
 * download dialog is shown. Failures are reported through alert dialogs.
 */
package de.dalrodex.library.utils

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.onesignal.OneSignal
import de.dalrodex.library.Application
import de.dalrodex.library.BaseActivity
import de.dalrodex.library.GuidesHelper
import de.dalrodex.library.R
import de.dalrodex.library.VoucherHelper
import de.dalrodex.library.appContext
import de.dalrodex.library.fragments.RedeemVoucherFragment
import de.dalrodex.library.model.ValidateResponse
import de.dalrodex.library.network.RestClientObject
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VoucherUtils {
    companion object {
        /**
         * Sends the removal request and does not wait for it. Failures are ignored. Any response,
         * whatever its status code, is logged as deleted, and guideId is used only in that log
         * line.
         */
        fun removeVoucher(guideId: Int, voucherCode: String, userId: String) {
            RestClientObject.CLIENT_ETERNAL.removeVoucher(voucherCode, userId).enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>?, t: Throwable?) {
                }

                override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                    Log.i("VoucherRedeem", "DELETED " + guideId)
                }
            })
        }

        // Redeems code for single guide
        fun redeemVoucher(activity: FragmentActivity, voucherCode: String, shouldRemoveAfter: Boolean = true, expectedGuideId: Int = -1) {
            // Shown before the guide check and the user id lookup start. It is dismissed only in
            // the validation callbacks.
            val progressDialog = activity.indeterminateProgressDialog(appContext.getString(R.string.waiting)).apply { show() }

            // Kept as a lambda so that it runs only when ensureAllGuidesDownloaded invokes the
            // block passed to it below.
            val doJob = {
                OneSignal.idsAvailable { userId, _ ->
                    val call = RestClientObject.CLIENT_ETERNAL.validateVoucher(voucherCode, userId)

                    // Checked after the call object is built but before it is enqueued. A
                    // finishing activity gets no request and no dialogs.
                    if (activity.isFinishing) return@idsAvailable
                    call.enqueue(object : Callback<ValidateResponse> {
                        override fun onFailure(call: Call<ValidateResponse>?, t: Throwable?) {
                            t?.printStackTrace()
                            call?.cancel()
                            // A throwable that isNetworkUnavailable reports as true gets the
                            // no-internet message. Any other throwable, or a null one, gets the
                            // generic network error.
                            if (t != null && t.isNetworkUnavailable()) {
                                activity.alert {
                                    title = appContext.getString(R.string.error_voucher_no_internet_title)
                                    message = appContext.getString(R.string.error_voucher_no_internet_message)
                                    positiveButton(R.string.ok) { }
                                }.show()
                            } else {
                                activity.alert {
                                    title = appContext.getString(R.string.error_voucher_network_title)
                                    message = appContext.getString(R.string.error_voucher_network_message)
                                    positiveButton(R.string.ok) { }
                                }.show()
                            }
                            progressDialog.dismiss()
                        }

                        override fun onResponse(call: Call<ValidateResponse>?, response: Response<ValidateResponse>?) {
                            // Integer division keeps only the status class. For example, 204 / 100
                            // = 2 takes the success branch, 404 gives 4 and shows the not-success
                            // alert, and a null response defaults to 500, giving 5.
                            if ((response?.code() ?: 500) / 100 == 2) {
                                // success
                                // check status successful 200 / not 200
                                if (response?.body()?.status != 200) {
                                    // A 2xx HTTP response still fails validation when the body's
                                    // status is anything but 200, or when the body or its status
                                    // is null.
                                    activity.alert {
                                        title = appContext.getString(R.string.error_voucher_validation_title)
                                        message = appContext.getString(R.string.error_voucher_validation_message)
                                        positiveButton(R.string.ok) { }
                                    }.show()
                                } else {
                                    // Read before the background work and copied into a mutable
                                    // list so the redeemed id can be appended and written back as
                                    // a whole.
                                    val colls = ConfigUtils.getVouchersCollectionIds().toMutableList()
                                    val guideId = response?.body()?.guideId
                                    // The database query runs off the main thread, so every alert
                                    // inside this block has to go through uiThread.
                                    doAsync {
                                        // Check if we have guide
                                        val guideIds = Application.DB.guideDao().getIds()
                                        // A guide id the local database does not know gets the
                                        // same validation alert, and nothing is stored.
                                        if (!guideIds.contains(guideId)) {
                                            uiThread {
                                                activity.alert {
                                                    title = appContext.getString(R.string.error_voucher_validation_title)
                                                    message = appContext.getString(R.string.error_voucher_validation_message)
                                                    positiveButton(R.string.ok) { }
                                                }.show()
                                            }
                                            return@doAsync
                                        }
                                        if (guideId != null) {
                                            val guideIdInt = guideId
                                            Log.i("VoucherRedeem", "expectedGuideId = $expectedGuideId, guideId = $guideId")
                                            // The default of -1 turns this check off. For example,
                                            // with expectedGuideId 5 and a returned guideId 7, the
                                            // wrong-guide alert is shown and nothing is stored.
                                            if (expectedGuideId >= 0 && expectedGuideId != guideId) {
                                                uiThread {
                                                    activity.alert {
                                                        title = appContext.getString(R.string.error_voucher_wrong_guide_title)
                                                        message = appContext.getString(R.string.error_voucher_wrong_guide_message)
                                                        positiveButton(R.string.ok) { }
                                                    }.show()
                                                }
                                                return@doAsync
                                            }
                                            // Appended without a duplicate check, so redeeming the
                                            // same guide twice stores its id twice.
                                            colls.add(guideIdInt)
                                            ConfigUtils.setVouchersCollectionIds(colls)

                                            // Removal happens only after the id has been stored
                                            // locally, and its result is not awaited.
                                            if (shouldRemoveAfter) removeVoucher(guideId, voucherCode, userId)
                                            (activity as? BaseActivity)?.navigationController?.navigateToGuideDetailFragment(guideId, null, true, false)

                                            // The with block brings the hideKeyboard extension
                                            // declared inside RedeemVoucherFragment into scope so
                                            // it can be called on the activity.
                                            with(RedeemVoucherFragment) { activity.hideKeyboard() }
                                            // Uses guideIdInt, captured after the null check, for
                                            // the guide whose download dialog is shown.
                                            uiThread { _ ->
                                                VoucherHelper.showDownloadGuideDialog(activity, guideIdInt)
                                            }

                                        }
                                    }
                                }
                            } else {
                                // Any non-2xx status, including the 500 default for a null
                                // response, ends here.
                                activity.alert {
                                    title = appContext.getString(R.string.error_voucher_not_success_title)
                                    message = appContext.getString(R.string.error_voucher_not_success_message)
                                    positiveButton(R.string.ok) { }
                                }.show()
                            }
                            // Dismissed right after the response is handled. The database checks
                            // in doAsync may still be running, so their alerts can appear after
                            // the progress dialog is gone.
                            progressDialog.dismiss()
                        }

                    })
                }
            }
            // doJob is passed as the block that ensureAllGuidesDownloaded invokes, so validation
            // starts only when that helper calls it.
            GuidesHelper.ensureAllGuidesDownloaded(activity) {
                doJob()
            }
        }
    }
}
