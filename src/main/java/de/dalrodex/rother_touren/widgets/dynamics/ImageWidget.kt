/*
 * Shows one image view in a dynamic list. createViewHolder finds the single ImageView, and map
 * sets it up on every bind with a fixed logo drawable and the padding fields. The view is
 * clickable only when a listener is set. The class is open, so it can be subclassed.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.R

open class ImageWidget : NoIdDynamicWidget<ImageWidget.ImageViewHolder>() {
    override fun getViewLayoutId(): Int {
        return R.layout.widget_image
    }

    var typeface: Typeface? = null
    var text: String = ""
    var textAllCaps: Boolean = false
    var paddingLeft: Int = 0
    var paddingRight: Int = 0
    var paddingTop: Int = 0
    var paddingBottom: Int = 0
    var gravity = Gravity.LEFT
    var textSize: Float = 14f
    @ColorRes
    var textColorRes: Int = R.color.white
    @ColorRes
    var bgColorRes: Int = R.color.transparent
    @ColorRes
    var linkColor = R.color.white
    var onClickListener: View.OnClickListener? = null

    override fun map(context: Context?, mapperContext: MapperContext?, holder: ImageViewHolder) {
        super.map(context, mapperContext, holder)

        // context must not be null here, or the !! throws. The drawable is the same on every bind
        // and does not depend on any field.
        holder.imgview.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.rother_logo))
        holder.imgview.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        // Both branches set enabled, clickable and the listener, so a reused view never keeps the
        // state of an earlier bind; passing null in the else branch drops an old listener.
        if (onClickListener!=null) {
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

        holder.imgview = view!!.findViewById(R.id.photo_1)

        return holder
    }

    class ImageViewHolder : ViewHolder() {
        lateinit var imgview: ImageView
    }
}
