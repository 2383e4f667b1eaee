/*
 * Dynamic widget that restyles one button from its public fields on every map call, after
 * createViewHolder has found the button by id. Sentinel values let some fields keep what the
 * layout already set.
 */
package cz.jalmevel.duslo.widgets.dynamics

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import cz.jalmevel.util.VectorUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder
import de.dalrodex.library.R
import de.dalrodex.library.utils.getMyColor

/**
 * Dynamic widget with a button
 */
open class ButtonWidget : NoIdDynamicWidget<ButtonWidget.ButtonViewHolder>() {
    var text = ""
    var textSize = 18F
    var drawableRes = R.drawable.ic_arrow_right
    var colorRes = R.color.rotherRed
    var textColorRes = R.color.black
    var showArrow = true
    var horizontalPadding = 0
    /**
     * A value of -1 or lower keeps the button's current left and right padding; any value from 0
     * up replaces both.
     */
    var verticalPadding = -1
    /**
     * 0 keeps the layout's background; any other value is applied as a background resource.
     */
    var backgroundRes = 0
    var onClickListener: View.OnClickListener? = null
    var gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

    /**
     * @return The layout Id to inflate
     */
    @LayoutRes
    override fun getViewLayoutId(): Int {
        return R.layout.widget_button
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: ButtonViewHolder) {
        super.map(context, mapperContext, holder)

        holder.button?.let { it.text = text }
        if (showArrow) {
            VectorUtils.setCompoundDrawablesWithIntrinsicBoundsRight(context, holder.button, drawableRes, colorRes)
        } else {
            VectorUtils.setCompoundDrawablesWithIntrinsicBoundsRight(context, holder.button, 0, colorRes)
        }
        // Throws if context is null, while the other button calls here are skipped when the button
        // is missing.
        holder.button?.setTextColor(context!!.getMyColor(textColorRes))
        holder.button?.textSize = textSize
        holder.button?.setOnClickListener(onClickListener)
        holder.button?.gravity = gravity

        // Example: verticalPadding 16 makes both side paddings 16, while the default -1 reuses the
        // button's current left and right padding, or 0 if the button is missing.
        val paddingLeft = when {
            verticalPadding <= -1 -> holder.button?.paddingLeft ?: 0
            else -> verticalPadding
        }
        val paddingRight = when {
            verticalPadding > -1 -> verticalPadding
            else -> holder.button?.paddingRight ?: 0
        }

        // horizontalPadding fills top and bottom, so its default 0 clears any top and bottom
        // padding from the layout.
        holder.button?.setPadding(paddingLeft, horizontalPadding, paddingRight, horizontalPadding)
        if (backgroundRes != 0) holder.button?.setBackgroundResource(backgroundRes)
    }


    /**
     * Create widget view holder with referenced view
     */
    override fun createViewHolder(view: View?): ButtonViewHolder {
        val holder = ButtonViewHolder()
        holder.button = view!!.findViewById(R.id.button)
        return holder
    }

    class ButtonViewHolder : ViewHolder() {
        var button: AppCompatButton? = null
    }
}
