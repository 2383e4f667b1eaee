/*
 * Fills a guide's header view from plain fields that the caller sets beforehand: name and author
 * texts, a background and a logo image loaded through Glide, the container height, a down-arrow
 * listener, and two buttons with their texts and listeners. createViewHolder looks up the views
 * once, and map copies the current field values into them on each bind. map also remembers the
 * holder, so refreshPrice can put a price that arrives after binding straight onto the visible buy
 * button. If refreshPrice runs before any bind, the text is only stored, and the next map shows
 * it.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.appContext
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.utils.GlideApp
import de.dalrodex.rother_touren.utils.GlideRequests
import de.dalrodex.rother_touren.utils.GlideUtils

class GuideDetailTopWidget : NoIdDynamicWidget<GuideDetailTopWidget.GuideDetailTopViewHolder>() {
    override fun getViewLayoutId(): Int {
        return R.layout.widget_guide_detail_top
    }

    var name: String = ""
    var author: String = ""
    var logoRes: Int = R.drawable.logo_dashboard
    var logoUrl: String = ""
    var backgroundUrl: String = ""
    /**
     * Height of the container in pixels, because map passes it directly to
     * FrameLayout.LayoutParams; 300 means 300 px, not dp.
     */
    var displayHeight = 300
    var btnTourenText: String = ""
    /**
     * Placeholder label on the buy button until refreshPrice supplies the price text.
     */
    var btnBuyText: String = appContext.getString(R.string.waiting)
    var onDownArrowClickListener: View.OnClickListener? = null
    var onBtnBuyClickListener: View.OnClickListener? = null
    var onBtnTourenClickListener: View.OnClickListener? = null

    /**
     * Holder from the latest map call, read by refreshPrice; it stays null until the first bind.
     */
    var lastHolder: GuideDetailTopViewHolder? = null

    fun refreshPrice(priceText: String) {
        btnBuyText = priceText
        lastHolder?.let {
            Log.i("XXX",priceText)
            it.btnBuy.setOnClickListener(onBtnBuyClickListener)
            it.btnBuy.text = btnBuyText
        }
    }

    /**
     * Requests are made with the application context, so loads follow the application lifecycle
     * rather than an activity's.
     */
    var glideApp: GlideRequests = GlideApp.with(appContext)

    override fun map(context: Context?, mapperContext: MapperContext?, holder: GuideDetailTopViewHolder) {
        super.map(context, mapperContext, holder)

        lastHolder = holder

        // With an empty URL no load starts, and the background view keeps whatever image it
        // already shows.
        if (StringUtils.isNotEmpty(backgroundUrl)) {
            GlideUtils.load(backgroundUrl, holder.imgBackground,
                    glideApp = glideApp)
        }
        holder.txtName.text = name
        holder.txtAuthor.text = author

        holder.btnTouren.text = btnTourenText
        holder.btnTouren.setOnClickListener(onBtnTourenClickListener)

        // An empty logo URL falls back to the drawable in logoRes.
        if (StringUtils.isNotEmpty(logoUrl)) {
            GlideUtils.load(logoUrl, holder.imgGuide,
                    glideApp = glideApp)
        } else {
            holder.imgGuide.setImageResource(logoRes)
        }

        holder.containerLL.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight)
        holder.imgDown.setOnClickListener(onDownArrowClickListener)

        holder.btnBuy.setOnClickListener(onBtnBuyClickListener)
        holder.btnBuy.text = btnBuyText
    }

    override fun createViewHolder(view: View?): GuideDetailTopViewHolder {
        val holder = GuideDetailTopViewHolder()

        holder.imgGuide = view!!.findViewById(R.id.img_guide)
        holder.imgDown = view.findViewById(R.id.img_down)
        holder.imgBackground = view.findViewById(R.id.img_background)
        holder.txtName = view.findViewById(R.id.txt_name)
        holder.txtAuthor = view.findViewById(R.id.txt_author)
        holder.containerLL = view.findViewById(R.id.container_linear)
        holder.btnTouren = view.findViewById(R.id.btn_touren)
        holder.btnBuy = view.findViewById(R.id.btn_buy)

        return holder
    }

    class GuideDetailTopViewHolder : ViewHolder() {
        lateinit var imgGuide: ImageView
        lateinit var imgDown: ImageView
        lateinit var imgBackground: ImageView
        lateinit var txtName: TextView
        lateinit var txtAuthor: TextView
        lateinit var containerLL: LinearLayout
        lateinit var btnTouren: Button
        lateinit var btnBuy: Button
    }
}
