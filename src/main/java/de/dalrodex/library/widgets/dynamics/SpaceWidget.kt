/*
 * A blank spacer row of a fixed pixel height, with an optional background color. The primary
 * constructor takes pixels directly. The secondary constructor converts a value in a TypedValue
 * unit to pixels through DisplayUtils.unitToPx and also sets the color. map applies the height as
 * a minimum and paints the background on the holder's container view.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.view.View

import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources

import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.library.R
import de.dalrodex.library.utils.DisplayUtils

class SpaceWidget(spaceHeightPx: Int) : NoIdDynamicWidget<SpaceWidget.SpaceViewHolder>() {
    /**
     * Fixed in pixels at construction and never changed afterwards.
     */
    val spaceHeight: Int
    /**
     * Zero means no color; map treats any value not above zero as transparent.
     */
    @ColorRes var bgColorRes = 0

    /**
     * The converted pixel value is truncated by toInt, so 10.7 px becomes 10.
     */
    constructor(ctx: Context, spaceHeightUnit: Float, typedValueComplexUnit: Int /* TypedValue.COMPLEX_UNIT_... */, @ColorRes bgColorRes: Int) : this(DisplayUtils.unitToPx(ctx, spaceHeightUnit, typedValueComplexUnit).toInt()) {
        this.bgColorRes = bgColorRes
    }

    override fun getViewLayoutId(): Int = R.layout.widget_space

    init {
        spaceHeight = spaceHeightPx
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: SpaceViewHolder) {
        super.map(context, mapperContext, holder)
        val root = holder.root!!
        // This is only a lower bound; the layout can still make the view taller.
        root.minimumHeight = spaceHeight
        // Only the color list's default color is used, so state-specific colors are ignored.
        if (bgColorRes > 0) {
            val colorStateList = AppCompatResources.getColorStateList(context!!, bgColorRes)
            root.setBackgroundColor(colorStateList.defaultColor)
        } else {
            // Resetting to transparent stops a reused view from keeping an earlier background.
            val colorStateList = AppCompatResources.getColorStateList(context!!, R.color.transparent)
            root.setBackgroundColor(colorStateList.defaultColor)
        }
    }

    override fun createViewHolder(view: View?): SpaceViewHolder {
        val viewHolder =
                SpaceViewHolder()
        // The result stays null if the container ID is missing, and map then throws on
        // holder.root!!.
        viewHolder.root = view!!.findViewById(R.id.container)
        return viewHolder
    }

    class SpaceViewHolder() : ViewHolder() {
        var root : View? = null

    }
}
