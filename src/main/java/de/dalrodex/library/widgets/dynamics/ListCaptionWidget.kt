/*
 * Binds two caption strings to the left and right text views of a list header row, and shows or
 * hides a divider above the row. createViewHolder resolves the three views once. map copies the
 * current leftText, rightText and showTopDivider values into them each time it runs.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.view.View
import android.widget.TextView
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder
import de.dalrodex.library.R

class ListCaptionWidget : NoIdDynamicWidget<ListCaptionWidget.ListCaptionHolder>() {

    override fun getViewLayoutId(): Int {
        return R.layout.widget_listcaption
    }

    var leftText: String = ""
    var rightText: String = ""
    var showTopDivider = true

    override fun map(context: Context?, mapperContext: MapperContext?, holder: ListCaptionHolder) {
        super.map(context, mapperContext, holder)
        holder.textRight.text = rightText
        holder.textLeft.text = leftText
        // GONE rather than INVISIBLE, so a hidden divider also gives up its space in the layout.
        holder.topDivider.visibility = if (showTopDivider)
            View.VISIBLE
        else
            View.GONE
    }


    /**
     * Each lookup is asserted with !!, so a missing id in the layout throws here instead of later
     * in map.
     */
    override fun createViewHolder(view: View?): ListCaptionHolder {
        val holder = ListCaptionHolder()
        holder.textRight = view!!.findViewById(R.id.text_right)!!
        holder.textLeft = view.findViewById(R.id.text_left)!!
        holder.topDivider = view.findViewById(R.id.topDivider)!!
        return holder
    }

    class ListCaptionHolder : ViewHolder() {
        lateinit var textRight: TextView
        lateinit var textLeft: TextView
        lateinit var topDivider: View
    }

}
