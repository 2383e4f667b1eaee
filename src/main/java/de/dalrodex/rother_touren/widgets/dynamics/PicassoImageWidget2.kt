/*
 * Shows one remote image with a progress bar above an optional subtitle, inside a padded container
 * that can be clicked. createViewHolder finds the four views in the layout named by
 * getViewLayoutId, keeps the holder in viewHolder and returns it. map then writes this widget's
 * fields onto that holder, so it needs a holder built by createViewHolder, since reading an unset
 * lateinit field throws. The image height, subtitle visibility, click state and padding are set in
 * both branches of each check, so a reused holder gets fresh values for all of them.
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
import de.dalrodex.rother_touren.appContext
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.utils.GlideApp
import de.dalrodex.rother_touren.utils.GlideRequests
import de.dalrodex.rother_touren.utils.GlideUtils

class PicassoImageWidget2 : NoIdDynamicWidget<PicassoImageWidget2.PicassoImageViewHolder>() {

    /**
     * vstupni data
     */
    var url: String = ""
    /**
     * Height in dp, used only when wrapContentHeight is false; map converts it with
     * DisplayUtils.dpToPx and cuts off the fraction with toInt, so 200.7 px becomes 200.
     */
    var height: Float = 200F
    var wrapContentHeight: Boolean = false

    /**
     * An empty string hides the subtitle with GONE, so it takes no space in the container.
     */
    var text: String = ""
    var gravity: Int = Gravity.LEFT

    var paddingLeft: Int = 0
    var paddingTop: Int = 0
    var paddingRight: Int = 0
    var paddingBottom: Int = 0

    var textSize: Float = 14F
    @ColorRes
    var textColorRes: Int = R.color.white
    @ColorRes
    var bgColorRes: Int = R.color.transparent
    @ColorRes
    var linkColor: Int = R.color.white
    var typeface: Typeface? = null

    var textAllCaps: Boolean = false


    /**
     * Holds the holder from the latest createViewHolder call.
     */
    var viewHolder: PicassoImageViewHolder? = null

    /**
     * When null, map makes the container not clickable and clears any listener left from earlier
     * use.
     */
    var onClickListener: View.OnClickListener? = null

    /**
     * Created from the application context when the widget is constructed, and handed to
     * GlideUtils.load on each map.
     */
    var glideApp: GlideRequests = GlideApp.with(appContext)

    /**
     * context is only dereferenced with !! when wrapContentHeight is false, so a null context
     * throws only in that case.
     */
    override fun map(context: Context?, mapperContext: MapperContext?, holder: PicassoImageViewHolder) {
        super.map(context, mapperContext, holder)

        AppCompatResources.getDrawable(appContext, R.drawable.placeholder)

        GlideUtils.load(url, holder.imgview, holder.photo1ProgressBar, glideApp)

        if (wrapContentHeight) {
            // Changes the image view's existing layout params in place, so the view must already
            // have them.
            holder.imgview.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            holder.imgview.layoutParams.height = DisplayUtils.dpToPx(context!!, height).toInt()
        }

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

        // Values are raw pixels, passed to setPadding unchanged.
        holder.contentLinearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    override fun createViewHolder(view: View?): PicassoImageViewHolder {
        val holder = PicassoImageViewHolder()
        // A null view or a view with another type under these ids throws here.
        holder.imgview = view!!.findViewById(R.id.photo_1) as ImageView
        holder.subtitleTextView = view.findViewById(R.id.subtitleTextView) as TextView
        holder.contentLinearLayout = view.findViewById(R.id.contentLinearLayout) as LinearLayout
        holder.photo1ProgressBar = view.findViewById(R.id.photo1ProgressBar) as ProgressBar

        viewHolder = holder

        return holder
    }

    override fun getViewLayoutId(): Int {
        return R.layout.widget_image_picasso2
    }

    /**
     * All four fields stay unset until createViewHolder assigns them.
     */
    class PicassoImageViewHolder : ViewHolder() {

        lateinit var imgview: ImageView
        lateinit var subtitleTextView: TextView
        lateinit var contentLinearLayout: LinearLayout
        lateinit var photo1ProgressBar: ProgressBar

    }

}
