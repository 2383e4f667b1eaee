/*
 * Shows a caption row with a left and a right text. createViewHolder finds the two text views
 * once, and map writes the current leftText and rightText into them on each bind.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.view.View
import android.widget.TextView

import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.R

class ListCaptionWidget : NoIdDynamicWidget<ListCaptionWidget.ListCaptionHolder>() {
    override fun getViewLayoutId(): Int {
        return R.layout.widget_listcaption
    }

    var leftText: String = ""
    var rightText: String = ""

    override fun map(context: Context?, mapperContext: MapperContext?, holder: ListCaptionHolder) {
        super.map(context, mapperContext, holder)

        // Both texts are set on every bind, so empty strings clear what a reused view showed
        // before.
        holder.textRight.text = rightText
        holder.textLeft.text = leftText
    }

    override fun createViewHolder(view: View?): ListCaptionHolder {
        val holder = ListCaptionHolder()

        // view must be non-null, or the !! throws.
        holder.textRight = view!!.findViewById(R.id.text_right)
        holder.textLeft = view.findViewById(R.id.text_left)

        return holder
    }

    class ListCaptionHolder : ViewHolder() {
        lateinit var textLeft: TextView
        lateinit var textRight: TextView
    }
}
