/*
 * Builds a voucher-redemption screen as a list of dynamic widgets: spacing, an explanatory text, a
 * code input, a redeem button and a second text. The guide id travels in the arguments bundle from
 * newInstance to onCreate. The button's listener later passes that id, with the typed code, to
 * VoucherUtils.redeemVoucher. createAdapter registers with a MapperContext the five widget classes
 * the screen uses, and syncUI rebuilds the whole model and hands it to the adapter on each call.
 */
package de.dalrodex.library.fragments

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.FragmentActivity

import cz.jalmevel.duslo.widgets.dynamics.BlurControlWidget
import cz.jalmevel.duslo.widgets.dynamics.CenteredButtonWidget
import cz.jalmevel.duslo.widgets.dynamics.EditTextWidget
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.library.R
import de.dalrodex.library.appContext
import de.dalrodex.library.utils.DisplayUtils
import de.dalrodex.library.utils.VoucherUtils
import de.dalrodex.library.utils.dp
import de.dalrodex.library.widgets.dynamics.SpaceWidget
import de.dalrodex.library.widgets.dynamics.TextWidget

import org.jetbrains.anko.alert

class RedeemVoucherFragment : BaseDynamicWidgetFragment() {

    /**
     * Guide the voucher is expected to unlock; it stays 0 until onCreate reads it from the
     * arguments.
     */
    var guideId = 0

    override val hasOptionsMenu: Boolean
        get() = false

    override val fragmentLayoutId: Int
        get() = R.layout.fragment_redeem

    override val title: String
        get() = getString(R.string.guide_detail_redeem_text)

    companion object {

        // Stores the id under GuideDetailFragment.BUNDLE_GUIDE_ID, the same key onCreate reads, so
        // the value is still there when the system re-creates the fragment.
        fun newInstance(guideId: Int): RedeemVoucherFragment {
            val fragment = RedeemVoucherFragment()
            val bundle = Bundle()
            bundle.putInt(GuideDetailFragment.BUNDLE_GUIDE_ID, guideId)
            fragment.arguments = bundle
            return fragment
        }

        // Hides the soft keyboard using the focused view's window token, falling back to a new
        // View on the activity when nothing has focus.
        fun Activity?.hideKeyboard() {
            val imm = this?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            val view = this.currentFocus ?: View(this)
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the id is in place before the base class runs its own
        // creation steps. Without arguments the current value is kept, and a bundle lacking the
        // key yields 0 from getInt.
        guideId = arguments?.getInt(GuideDetailFragment.BUNDLE_GUIDE_ID) ?: guideId
        super.onCreate(savedInstanceState)
    }

    override fun initAdditional() {

    }

    /**
     * Every widget type that showData adds must be registered here. The adapter needs a live
     * activity, so calling this while detached throws.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapperContext = MapperContext()
        mapperContext.register(CenteredButtonWidget::class.java)
        mapperContext.register(EditTextWidget::class.java)
        mapperContext.register(SpaceWidget::class.java)
        mapperContext.register(TextWidget::class.java)
        mapperContext.register(BlurControlWidget::class.java)
        return DynamicWidgetListAdapter(activity!!, mapperContext)
    }

    override fun syncUI(activity: FragmentActivity) = showData()

    /**
     * Returns early when detached, because the widgets and the alert need the activity. It builds
     * a fresh model on each call, so repeated syncUI calls replace the rows rather than append to
     * them.
     */
    private fun showData() {
        if (activity == null) {
            return
        }

        val listModel = DynamicWidgetListModel()

        listModel.add(SpaceWidget(dp(32)))

        val textWidget = TextWidget()
        textWidget.text = textWidget.appContext.getString(R.string.voucher_text_above)
        textWidget.paddingLeft = DisplayUtils.dpToPx(textWidget.appContext, 20f).toInt()
        textWidget.paddingRight = DisplayUtils.dpToPx(textWidget.appContext, 20f).toInt()
        textWidget.textColorRes = R.color.white
        textWidget.textSize = 18f
        listModel.add(textWidget)

        val editWidget = EditTextWidget()
        editWidget.hint = editWidget.appContext.getString(R.string.voucher_edit_hint)
        listModel.add(editWidget)

        listModel.add(SpaceWidget(dp(8)))

        val buttonWidget = CenteredButtonWidget()
        buttonWidget.text = buttonWidget.appContext.getString(R.string.voucher_button_text)
        buttonWidget.backgroundRes = R.drawable.detail_button_background
        buttonWidget.showArrow = false
        buttonWidget.textColorRes = R.color.white
        buttonWidget.verticalPadding = dp(40)
        buttonWidget.horizontalPadding = dp(4)
        buttonWidget.onClickListener = object : View.OnClickListener {

            // The activity is read at click time because the fragment may have been detached after
            // the list was built. The listener checks the input widget's current text, and an
            // empty code shows an alert instead of calling the redeem helper.
            override fun onClick(v: View?) {
                val fragmentActivity = activity
                if (fragmentActivity != null) {
                    if (editWidget.text.isEmpty()) {
                        fragmentActivity.alert {
                            this.title = appContext.getString(R.string.error_voucher_empty_title)
                            this.message = appContext.getString(R.string.error_voucher_empty_message)
                            this.positiveButton(R.string.ok) { }
                        }.show()
                    } else {
                        VoucherUtils.redeemVoucher(fragmentActivity, editWidget.text, expectedGuideId = guideId)
                    }
                }
            }
        }
        listModel.add(buttonWidget)

        val offset = SpaceWidget(dp(16))
        listModel.add(offset)

        val textWidget2 = TextWidget()
        textWidget2.text = textWidget2.appContext.getString(R.string.voucher_text_bellow)
        textWidget2.paddingLeft = DisplayUtils.dpToPx(textWidget2.appContext, 20f).toInt()
        textWidget2.paddingRight = DisplayUtils.dpToPx(textWidget2.appContext, 20f).toInt()
        textWidget2.textColorRes = R.color.white
        textWidget2.textSize = 18f
        listModel.add(textWidget2)

        // Setting the model renders the rows in insertion order: 32dp space, upper text, input,
        // 8dp space, button, 16dp space, lower text.
        adapter.setModel(listModel)

    }
}
