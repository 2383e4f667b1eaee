/*
 * Binds one remote image, an optional caption, a click listener and padding onto a holder from
 * widget_image_picasso. map copies the widget's mutable properties into the views on every bind.
 * It loads url through GlideUtils with glideApp and sets the image height either to wrap-content
 * or to a dp value converted to pixels. The caption is shown only for non-empty text.
 * createViewHolder looks up the views and also stores the new holder in viewHolder.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.v7.content.res.AppCompatResources
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.utils.GlideApp
import de.dalrodex.rother_touren.utils.GlideRequests
import de.dalrodex.rother_touren.utils.GlideUtils

class PicassoImageWidget : NoIdDynamicWidget<PicassoImageWidget.PicassoImageViewHolder>(){
    var url: String = ""
    /**
     * Value in dp, converted in map and truncated by toInt(). Ignored when wrapContentHeight is
     * true.
     */
    var height:Float = 200F
    var wrapContentHeight:Boolean = false
    var text: String = ""
    var textSize:Float = 14F
    var gravity:Int = Gravity.LEFT
    var typeface: Typeface? = null
    var textAllCaps: Boolean = false
    /**
     * Holds whichever holder createViewHolder built last.
     */
    var viewHolder: PicassoImageViewHolder? = null
    @ColorRes var textColorRes:Int = R.color.white
    @ColorRes var bgColorRes:Int = R.color.transparent
    @ColorRes var linkColor:Int = R.color.white
    var onClickListener: View.OnClickListener? = null
    /**
     * These four are passed unchanged to setPadding, so they are pixels, not dp.
     */
    var paddingTop: Int = 0
    var paddingBottom: Int = 0
    var paddingRight: Int = 0
    var paddingLeft: Int = 0

    /**
     * Defaults to a request manager on the application context. Replace it before map to use
     * another one.
     */
    var glideApp: GlideRequests = GlideApp.with(getAppContext())
    override fun map(context: Context?, mapperContext: MapperContext?, holder: PicassoImageViewHolder) {
        super.map(context, mapperContext, holder)

        val placeholder = AppCompatResources.getDrawable(getAppContext(), R.drawable.placeholder)
        GlideUtils.load(url, holder.imgview, holder.photo1ProgressBar, glideApp)
        if (wrapContentHeight){
            // Edits the existing layout params in place, so the image view must already have
            // params from inflation.
            holder.imgview.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }else {
            // Throws if context is null whenever a fixed height is used.
            holder.imgview.layoutParams.height = DisplayUtils.dpToPx(context!!, height).toInt()
        }

        if (text.isNotEmpty()){
            holder.subtitleTextView.visibility = View.VISIBLE
            holder.subtitleTextView.text = text
        } else {
            // Hiding the view when the text is empty leaves no blank caption space.
            holder.subtitleTextView.visibility = View.GONE
        }

        // Both branches set clickability and the listener, so a recycled holder never keeps a
        // previous binding's click behaviour.
        if (onClickListener != null){
            holder.contentLinearLayout.isClickable = true
            holder.contentLinearLayout.setOnClickListener(onClickListener)

        }else{
            holder.contentLinearLayout.isClickable = false
            holder.contentLinearLayout.setOnClickListener(null)
        }

        holder.contentLinearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Throws if view is null. The four ids must exist in widget_image_picasso.
     */
    override fun createViewHolder(view: View?): PicassoImageViewHolder = view!!.run {
        PicassoImageViewHolder().also {
            it.imgview = findViewById(R.id.photo_1)
            it.subtitleTextView = findViewById(R.id.subtitleTextView)
            it.contentLinearLayout = findViewById(R.id.contentLinearLayout)
            it.photo1ProgressBar = findViewById(R.id.photo1ProgressBar)
            viewHolder = it
        }
    }

    override fun getViewLayoutId(): Int = R.layout.widget_image_picasso

    class PicassoImageViewHolder : ViewHolder() {
        lateinit var imgview: ImageView
        lateinit var subtitleTextView: TextView
        lateinit var contentLinearLayout: LinearLayout
        lateinit var photo1ProgressBar:ProgressBar

    }
}
