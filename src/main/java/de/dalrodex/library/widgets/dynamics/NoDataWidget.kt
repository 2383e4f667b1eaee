/*
 * Renders an empty-state button that shows a caption and a refresh icon, and passes taps on to an
 * optional listener. createViewHolder looks up the button and a container and stores both as
 * nullable fields. map puts the listener, the icon and the text on the button each time it runs.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import cz.jalmevel.util.VectorUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder
import de.dalrodex.library.R

class NoDataWidget : NoIdDynamicWidget<NoDataWidget.NoDataViewHolder>() {

    override fun getViewLayoutId(): Int {
        return R.layout.widget_no_data
    }

    var onClickListener: View.OnClickListener? = null
    var text = ""

    override fun map(context: Context?, mapperContext: MapperContext?, holder: NoDataViewHolder) {
        super.map(context, mapperContext, holder)

        // With the ?. call, a null button makes the listener and text steps do nothing. A null
        // onClickListener replaces any listener set before.
        holder.button?.setOnClickListener(onClickListener)
        // Only the second entry of each four-element array is non-zero. That entry pairs the
        // refresh drawable with a colour resource, and the other three positions stay 0.
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(context, holder.button,
                listOf(0,
                        R.drawable.ic_refresh,
                        0,
                        0
                ).toIntArray(),
                listOf(0,
                        R.color.rotherRed,
                        0,
                        0
                ).toIntArray())

        holder.button?.text = text

    }

    override fun createViewHolder(view: View?): NoDataViewHolder {
        val holder = NoDataViewHolder()
        // There is no !! here, so a missing id leaves the field null instead of throwing.
        holder.button = view!!.findViewById(R.id.button)
        holder.container = view.findViewById(R.id.container)
        return holder
    }

    class NoDataViewHolder : ViewHolder() {
        var button: AppCompatButton? = null
        var container: FrameLayout? = null
    }

}
