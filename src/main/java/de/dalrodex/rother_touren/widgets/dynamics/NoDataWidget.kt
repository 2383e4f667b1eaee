/*
 * Shows one button with a refresh icon and caption text. createViewHolder finds the button and
 * container in widget_no_data, and map sets the click listener, the tinted icon and the text on
 * that button.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.FrameLayout

import cz.jalmevel.util.VectorUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.R

class NoDataWidget : NoIdDynamicWidget<NoDataWidget.NoDataViewHolder>() {

    var text = ""
    var onClickListener: View.OnClickListener? = null

    override fun map(context: Context?, mapperContext: MapperContext?, holder: NoDataViewHolder) {
        super.map(context, mapperContext, holder)
        // A null listener clears any earlier one, so a reused holder keeps no stale click.
        holder.button?.setOnClickListener(onClickListener)
        // Only the second of the four slots gets an icon and the rotherRed tint. The zeros leave
        // the other sides empty.
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(context, holder.button,
                intArrayOf(0, R.drawable.ic_refresh, 0, 0),
                intArrayOf(0, R.color.rotherRed, 0, 0))
        holder.button?.text = text
    }

    override fun createViewHolder(view: View?): NoDataViewHolder {
        return NoDataViewHolder().apply {
            button = view!!.findViewById(R.id.button)
            container = view.findViewById(R.id.container)
        }
    }

    override fun getViewLayoutId(): Int = R.layout.widget_no_data

    /**
     * The fields are nullable, so map uses safe calls and skips any view that is not found.
     */
    class NoDataViewHolder : ViewHolder() {
        var button: AppCompatButton? = null
        var container: FrameLayout? = null
    }
}
