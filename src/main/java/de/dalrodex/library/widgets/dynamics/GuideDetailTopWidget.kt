/*
 * Shows the header of a guide detail screen: background image, guide logo, name, author, a tours
 * button, a buy button, an optional redeem button and a down arrow, inside a container of set
 * height. Callers fill the public fields and listeners, then map copies them into the holder built
 * by createViewHolder. map also stores that holder in lastHolder. This lets refreshPrice update
 * the buy button in place later; before the first map, refreshPrice only saves the text for it.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView

import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.library.appContext
import de.dalrodex.library.R
import de.dalrodex.library.utils.GlideApp
import de.dalrodex.library.utils.GlideRequests
import de.dalrodex.library.utils.GlideUtils

class GuideDetailTopWidget : NoIdDynamicWidget<GuideDetailTopWidget.GuideDetailTopViewHolder>() {
    var onBtnTourenClickListener: View.OnClickListener? = null
    var onBtnBuyClickListener: View.OnClickListener? = null
    var onBtnRedeemClickListener: View.OnClickListener? = null
    var onDownArrowClickListener: View.OnClickListener? = null
    var glideApp: GlideRequests = GlideApp.with(appContext)

    var name: String = ""
    var author: String = ""
    /**
     * This is the fallback logo when logoUrl is empty. It is logo_dashboard only when
     * first_guide_image_as_logo is true, and otherwise 0, which map treats as no logo.
     */
    @DrawableRes
    var logoRes: Int = if (appContext.resources.getBoolean(R.bool.first_guide_image_as_logo)) R.drawable.logo_dashboard else 0
    var logoUrl: String = ""
    var backgroundUrl: String = ""
    var displayHeight: Int = 300
    var btnTourenText: String = ""
    /**
     * The buy button shows this placeholder until refreshPrice supplies the price text.
     */
    var btnBuyText: String = appContext.getString(R.string.waiting)
    var showRedeem: Boolean = true
    /**
     * Holds the holder from the latest map call and is null before it. Only one holder is kept, so
     * refreshPrice updates only the most recently mapped view.
     */
    var lastHolder: GuideDetailTopViewHolder? = null

    fun refreshPrice(priceText: String) {
        btnBuyText = priceText
        lastHolder?.let {
            Log.i("XXX", priceText)
            // The buy listener is reattached along with the text, so a listener assigned after the
            // last map also takes effect.
            it.btnBuy.setOnClickListener(onBtnBuyClickListener)
            it.btnBuy.text = btnBuyText
        }

    }

    @LayoutRes
    override fun getViewLayoutId(): Int {
        return R.layout.widget_guide_detail_top
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: GuideDetailTopViewHolder) {
        super.map(context, mapperContext, holder)
        lastHolder = holder
        // With an empty backgroundUrl nothing is loaded, and the image view keeps whatever it
        // already shows.
        if (StringUtils.isNotEmpty(backgroundUrl)) {
            GlideUtils.load(backgroundUrl, holder.imgBackground, glideApp = glideApp)
        }
        // The logo source is chosen in order: a non-empty logoUrl first, then a positive logoRes,
        // otherwise the card is hidden. For example, an empty url with logoRes 0 gives GONE.
        if (StringUtils.isNotEmpty(logoUrl)) {
            GlideUtils.load(logoUrl, holder.imgGuide, glideApp = glideApp)
            holder.cardImgGuide.visibility = View.VISIBLE
        } else if (logoRes > 0) {
            holder.imgGuide.setImageResource(logoRes)
            holder.cardImgGuide.visibility = View.VISIBLE
        } else {
            holder.cardImgGuide.visibility = View.GONE
        }
        holder.txtName.text = name
        holder.txtAuthor.text = author
        holder.btnTouren.text = btnTourenText
        holder.btnTouren.setOnClickListener(onBtnTourenClickListener)
        // The container's params are replaced with FrameLayout params: full width, and a height of
        // displayHeight pixels, 300 by default.
        holder.containerLL.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHeight)
        holder.imgDown.setOnClickListener(onDownArrowClickListener)
        holder.btnBuy.setOnClickListener(onBtnBuyClickListener)
        holder.btnBuy.text = btnBuyText

        // The redeem button is shown only when the guide_detail_redeem_text string is not blank
        // and showRedeem is true. That string also serves as its label.
        appContext.resources.getString(R.string.guide_detail_redeem_text).let {
            if (it.isBlank() || !showRedeem) {
                holder.btnRedeem.visibility = View.GONE
            } else {
                holder.btnRedeem.visibility = View.VISIBLE
                holder.btnRedeem.text = it
                holder.btnRedeem.setOnClickListener(onBtnRedeemClickListener)
            }
        }
    }

    override fun createViewHolder(view: View?): GuideDetailTopViewHolder {
        val holder = GuideDetailTopViewHolder()
        // Every lookup is forced non-null, so a missing id fails here rather than in map.
        holder.imgGuide = view!!.findViewById(R.id.img_guide)!!
        holder.cardImgGuide = view.findViewById(R.id.card_img_guide)!!
        holder.imgDown = view.findViewById(R.id.img_down)!!
        holder.imgBackground = view.findViewById(R.id.img_background)!!
        holder.txtName = view.findViewById(R.id.txt_name)!!
        holder.txtAuthor = view.findViewById(R.id.txt_author)!!
        holder.containerLL = view.findViewById(R.id.container_linear)!!
        holder.btnTouren = view.findViewById(R.id.btn_touren)!!
        holder.btnBuy = view.findViewById(R.id.btn_buy)!!
        holder.btnRedeem = view.findViewById(R.id.btn_redeem)!!
        return holder
    }

    class GuideDetailTopViewHolder : ViewHolder() {
        lateinit var imgGuide: ImageView
        lateinit var cardImgGuide: CardView
        lateinit var imgBackground: ImageView
        lateinit var imgDown: ImageView
        lateinit var txtName: TextView
        lateinit var txtAuthor: TextView
        lateinit var containerLL: LinearLayout
        lateinit var btnTouren: Button
        lateinit var btnBuy: Button
        lateinit var btnRedeem: Button
    }
}
