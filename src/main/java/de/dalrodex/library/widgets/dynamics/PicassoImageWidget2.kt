/*
 * Shows a URL-loaded image with an optional subtitle in a container that can be clicked, using the
 * same binding steps as PicassoImageWidget. The only difference is that it inflates
 * widget_image_picasso2. That layout therefore needs the same four view IDs that createViewHolder
 * looks up. map writes the widget's properties onto the stored views each time it runs, and the
 * holder it produces is kept on the widget.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.library.R
import de.dalrodex.library.appContext
import de.dalrodex.library.utils.DisplayUtils
import de.dalrodex.library.utils.GlideApp
import de.dalrodex.library.utils.GlideRequests
import de.dalrodex.library.utils.GlideUtils

class PicassoImageWidget2() : NoIdDynamicWidget<PicassoImageWidget2.PicassoImageViewHolder>() {

    var url = ""
    /**
     * Height in dp for the image view; unused when wrapContentHeight is set.
     */
    var height = 200f
    /**
     * Text for the subtitle view, which is hidden with GONE while the text is empty.
     */
    var text: String = ""
    var gravity = Gravity.LEFT
    /**
     * Passed unchanged to setPadding on the content container, so these are pixel values.
     */
    var paddingBottom = 0
    var paddingLeft = 0
    var paddingRight = 0
    var paddingTop = 0
    var textSize = 14f
    var textAllCaps = false
    var textColorRes = R.color.white
    var bgColorRes = R.color.transparent
    var typeface: Typeface? = null
    /**
     * When null, map makes the container non-clickable and clears any listener it had before.
     */
    var onClickListener: View.OnClickListener? = null
    /**
     * Replaced on every createViewHolder call, so it always points at the most recently created
     * holder.
     */
    var viewHolder: PicassoImageViewHolder? = null
    var linkColor = R.color.white
    /**
     * Built once per instance from the application context in init.
     */
    var glideApp : GlideRequests
    var wrapContentHeight = false

    override fun getViewLayoutId(): Int = R.layout.widget_image_picasso2


    /**
     * Reads appContext during construction, so that value must be available before the widget is
     * created.
     */
    init {
        val applicationContext = appContext
        glideApp = GlideApp.with(applicationContext)
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: PicassoImageViewHolder) {
        super.map(context, mapperContext, holder)
        val defaultImage = AppCompatResources.getDrawable(appContext, R.drawable.placeholder)

        GlideUtils.load(url, holder.imgview, holder.photo1ProgressBar, glideApp)

        // Height is set on both paths, which stops a recycled view from keeping an old value.
        if (wrapContentHeight) {
            val layoutParams = holder.imgview.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            val layoutParams = holder.imgview.layoutParams
            // The null check on context applies only here, in fixed-height mode.
            layoutParams.height = DisplayUtils.dpToPx(context!!, height).toInt()
        }

        // Visibility is set on both paths, so a recycled subtitle view does not keep stale state.
        if (text.isNotEmpty()) {
            holder.subtitleTextView.visibility = View.VISIBLE
            holder.subtitleTextView.text = text
        } else {
            holder.subtitleTextView.visibility = View.GONE
        }
        if (onClickListener != null) {
            holder.contentLinearLayout.isClickable = true
            holder.contentLinearLayout.setOnClickListener(onClickListener)
        } else {
            holder.contentLinearLayout.isClickable = false
            holder.contentLinearLayout.setOnClickListener(null)
        }

        holder.contentLinearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * A missing ID makes the forced non-null lookup throw when the holder is created.
     */
    override fun createViewHolder(view: View?): PicassoImageViewHolder {
        val viewHolder = PicassoImageViewHolder()
        viewHolder.imgview = view!!.findViewById(R.id.photo_1)!!
        viewHolder.subtitleTextView = view!!.findViewById(R.id.subtitleTextView)!!
        viewHolder.contentLinearLayout = view!!.findViewById(R.id.contentLinearLayout)!!
        viewHolder.photo1ProgressBar = view!!.findViewById(R.id.photo1ProgressBar)!!
        this.viewHolder = viewHolder
        return viewHolder
    }

    /**
     * Its views are lateinit and stay unset until createViewHolder assigns them.
     */
    class PicassoImageViewHolder: ViewHolder() {
        lateinit var imgview: ImageView
        lateinit var subtitleTextView: TextView
        lateinit var contentLinearLayout: LinearLayout
        lateinit var photo1ProgressBar: ProgressBar
    }
}
