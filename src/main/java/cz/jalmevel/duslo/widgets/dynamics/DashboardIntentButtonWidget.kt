/*
 * Dynamic dashboard button that shows a text and a white-tinted left icon and acts as its own
 * click listener. map sets the label, icon and width and attaches the widget to the surrounding
 * frame layout. A click there starts the stored intent, or shows a toast when no intent was given.
 */
package cz.jalmevel.duslo.widgets.dynamics

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import cz.jalmevel.util.Toasts
import cz.jalmevel.util.VectorUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder
import de.dalrodex.library.R

/**
 * Dynamic dashboard button that starts [intent] when clicked
 */
open class DashboardIntentButtonWidget(private val text: String, private val drawableRes: Int, private val intent: Intent?) : NoIdDynamicWidget<DashboardIntentButtonWidget.ButtonViewHolder>(), View.OnClickListener {
    /**
     * Applied to the button's layout params in map, and only when the button already has params; a
     * change takes effect on the next map.
     */
    var width: Int = ViewGroup.LayoutParams.MATCH_PARENT

    @LayoutRes
    override fun getViewLayoutId(): Int = R.layout.widget_button_dashboard

    override fun map(context: Context?, mapperContext: MapperContext?, holder: ButtonViewHolder) {
        super.map(context, mapperContext, holder)

        holder.button?.let { it.text = text }
        VectorUtils.setCompoundDrawablesWithIntrinsicBoundsLeft(context, holder.button, drawableRes, R.color.white)
        holder.contentnFrameLayout?.setOnClickListener(this)
        holder.button?.layoutParams?.let { it.width = width }
    }

    /**
     * Create widget view holder with referenced view
     */
    override fun createViewHolder(view: View?): ButtonViewHolder {
        val holder = ButtonViewHolder()
        holder.button = view!!.findViewById(R.id.button)
        holder.contentnFrameLayout = view.findViewById(R.id.contentFrameLayout)
        return holder
    }

    class ButtonViewHolder : ViewHolder() {
        var button: AppCompatButton? = null
        var contentnFrameLayout: FrameLayout? = null
    }

    override fun onClick(view: View) {
        // Starts the activity with the clicked view's context; a null intent falls through the
        // elvis operator to the toast.
        intent?.let { view.context.startActivity(it) } ?: Toasts.showShortToast("To be implemented!")
    }
}
