/*
 * Shows one image view with a fixed drawable resource, padding and optional click handling, all
 * taken from the widget's properties. createViewHolder finds the image view once in the inflated
 * layout and keeps it in the holder. map then applies the current property values to that holder.
 * Because map sets enabled, clickable and the listener in both branches, a reused holder does not
 * keep the click state of an earlier widget.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder
import de.dalrodex.library.R

open class ImageWidget : NoIdDynamicWidget<ImageWidget.ImageViewHolder>() {

    override fun getViewLayoutId(): Int {
        return R.layout.widget_image
    }

    var text = ""
    var onClickListener: View.OnClickListener? = null
    var gravity = Gravity.LEFT
    var textSize = 14.0f
    var textAllCaps = false
    @ColorRes
    var textColorRes = R.color.white
    var typeface: Typeface? = null
    @ColorRes
    var bgColorRes = R.color.transparent
    @ColorRes
    var linkColor = R.color.white
    var paddingLeft = 0
    var paddingRight = 0
    var paddingTop = 0
    var paddingBottom = 0

    /**
     * Drawable and padding are set on every call, so changes to the padding fields show on the
     * next map. context must not be null because of the !!.
     */
    override fun map(context: Context?, mapperContext: MapperContext?, holder: ImageViewHolder) {
        super.map(context, mapperContext, holder)
        holder.imgview.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.rother_logo))
        holder.imgview.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        // Enabled, clickable and the listener always change together. With no listener, the view
        // is disabled so it does not react to taps.
        if (onClickListener != null) {
            holder.imgview.isEnabled = true
            holder.imgview.isClickable = true
            holder.imgview.setOnClickListener(onClickListener)
        } else {
            holder.imgview.isEnabled = false
            holder.imgview.isClickable = false
            holder.imgview.setOnClickListener(null)
        }
    }

    override fun createViewHolder(view: View?): ImageViewHolder {
        val holder = ImageViewHolder()
        // Throws if view is null or the layout has no photo_1 id, since both are asserted with !!.
        holder.imgview = view!!.findViewById(R.id.photo_1)!!
        return holder
    }

    /**
     * imgview is lateinit and is assigned only in createViewHolder, so reading it from a holder
     * built any other way throws.
     */
    class ImageViewHolder : ViewHolder() {
        lateinit var imgview: ImageView
    }

}
