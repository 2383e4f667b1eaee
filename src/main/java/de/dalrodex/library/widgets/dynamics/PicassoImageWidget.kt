/*
 * A list widget that shows one image loaded from a URL, with an optional subtitle, inside a
 * container that can be made clickable. createViewHolder finds four views in the inflated layout
 * and stores them in a holder, which the widget also keeps. map then copies the widget's current
 * properties onto that holder's views. The image request is handed to GlideUtils.load together
 * with the image view, its progress bar and a GlideRequests object created once per widget. All
 * settings are plain vars, so a change shows only after the next map call.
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

class PicassoImageWidget() : NoIdDynamicWidget<PicassoImageWidget.PicassoImageViewHolder>() {

    var url = ""
    /**
     * Image height in dp, converted to pixels in map; it is ignored while wrapContentHeight is
     * true.
     */
    var height = 200f
    /**
     * Subtitle text; an empty string hides the subtitle view with GONE, so it takes no space.
     */
    var text: String = ""
    var gravity = Gravity.LEFT
    /**
     * Padding values go straight to setPadding on the content container, so they are in pixels,
     * not dp.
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
    var onClickListener: View.OnClickListener? = null
    /**
     * Holder from the most recent createViewHolder call; each call overwrites it, so with several
     * inflated views it refers only to the last one.
     */
    var viewHolder: PicassoImageViewHolder? = null
    var linkColor = R.color.white
    /**
     * Set in init from the application context, so image requests are tied to the application
     * rather than to a view or activity.
     */
    var glideApp : GlideRequests
    var wrapContentHeight = false

    override fun getViewLayoutId(): Int = R.layout.widget_image_picasso


    /**
     * Runs at construction, so appContext must already be set before any instance is created.
     */
    init {
        val applicationContext = appContext
        glideApp = GlideApp.with(applicationContext)
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: PicassoImageViewHolder) {
        super.map(context, mapperContext, holder)
        val defaultImage = AppCompatResources.getDrawable(appContext, R.drawable.placeholder)

        GlideUtils.load(url, holder.imgview, holder.photo1ProgressBar, glideApp)

        // Both branches write the height, so a reused view never keeps the height from an earlier
        // binding; the existing layout params object is changed in place.
        if (wrapContentHeight) {
            val layoutParams = holder.imgview.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            val layoutParams = holder.imgview.layoutParams
            // context is forced non-null only on this branch, so a null context fails only when
            // wrapContentHeight is false.
            layoutParams.height = DisplayUtils.dpToPx(context!!, height).toInt()
        }

        if (text.isNotEmpty()) {
            holder.subtitleTextView.visibility = View.VISIBLE
            holder.subtitleTextView.text = text
        } else {
            holder.subtitleTextView.visibility = View.GONE
        }
        // Clickability and listener are set on both branches, so a reused container loses an
        // earlier listener when this widget has none.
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
     * Every ID must exist in the layout, because each lookup is forced non-null and a missing view
     * throws at once.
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
     * Fields are lateinit and are filled only by createViewHolder; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    class PicassoImageViewHolder: ViewHolder() {
        lateinit var imgview: ImageView
        lateinit var subtitleTextView: TextView
        lateinit var contentLinearLayout: LinearLayout
        lateinit var photo1ProgressBar: ProgressBar
    }
}
