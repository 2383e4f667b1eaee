/*
 * Runs the subclass's blocking loadDataSync on a background thread behind an indeterminate
 * progress dialog. On the main thread it then passes a new empty model to showDataOnUiThread to
 * fill, and installs that model in the adapter. An exception from the fetch instead dismisses the
 * dialog and shows the exception text in a toast.
 */
package de.dalrodex.rother_touren

import android.app.ProgressDialog
import android.widget.Toast

import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import de.dalrodex.library.fragments.BaseDynamicWidgetFragment

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

abstract class BaseDWwithDialogFragment : BaseDynamicWidgetFragment() {

    abstract fun showDialog(): Boolean
    abstract fun loadDataSync()
    abstract fun showDataOnUiThread(model: DynamicWidgetListModel)

    override fun loadData() {
        super.loadData()

        doAsync {

            var pd: ProgressDialog? = null
            // This block is posted to the main thread, so loadDataSync starts without waiting for
            // the dialog to appear.
            uiThread {
                pd = ProgressDialog(activity, R.style.AppCompatAlertDialogStyle)
                pd?.setIndeterminate(true)
                pd?.setTitle("Lade")
                pd?.setMessage("Bite warten")

                pd?.show()
            }
            try {
                loadDataSync()
            } catch (e: Exception) {
                uiThread {
                    pd?.dismiss()
                    activity?.let { Toast.makeText(it, e.toString(), Toast.LENGTH_LONG).show() }
                }
                // Returning here means a failed load never replaces the adapter's current model.
                return@doAsync
            }

            uiThread {
                val m = DynamicWidgetListModel()
                showDataOnUiThread(m)

                adapter.model = m
                pd?.dismiss()
            }
        }
    }

}
