/*
 * Provides an empty spacer with a fixed minimum height and an optional background color. The
 * height is fixed when the widget is built, either given in pixels or converted from a TypedValue
 * complex unit and truncated to Int. map applies that height to the root view found by
 * createViewHolder and paints the background, falling back to transparent when no color resource
 * was set.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.support.v7.content.res.AppCompatResources
import android.view.View

import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.utils.DisplayUtils

class SpaceWidget: NoIdDynamicWidget<SpaceWidget.SpaceViewHolder> {

    val spaceHeight: Int

    /**
     * Zero means no color; the pixel constructor leaves it at zero.
     */
    var bgColorRes = 0

    constructor(spaceHeightPx: Int) {
        spaceHeight = spaceHeightPx
    }

    constructor(ctx: Context, spaceHeightUnit: Float, typedValueComplexUnit: Int, bgColorRes: Int) {
        spaceHeight = DisplayUtils.unitToPx(ctx, spaceHeightUnit, typedValueComplexUnit).toInt()

        this.bgColorRes = bgColorRes
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: SpaceViewHolder) {
        super.map(context, mapperContext, holder)

        // This is a minimum, so content taller than spaceHeight can still grow the view.
        holder.root!!.minimumHeight = spaceHeight
        // Resource ids are positive, so any value above zero is taken as a set color.
        if (bgColorRes > 0) {
            // Only the default color of the state list is used; a null context throws at the !!.
            val color = AppCompatResources.getColorStateList(context!!, bgColorRes).defaultColor
            holder.root!!.setBackgroundColor(color)
        } else {
            val color = AppCompatResources.getColorStateList(context!!, R.color.transparent).defaultColor
            holder.root!!.setBackgroundColor(color)
        }
    }

    override fun createViewHolder(view: View?): SpaceViewHolder {
        val holder = SpaceWidget.SpaceViewHolder()
        // root stays null if the layout lacks this id, and the !! in map would then throw.
        holder.root = view!!.findViewById(R.id.container)

        return holder
    }

    override fun getViewLayoutId(): Int {
        return R.layout.widget_space
    }

    class SpaceViewHolder: ViewHolder() {

        var root: View? = null

    }

}
