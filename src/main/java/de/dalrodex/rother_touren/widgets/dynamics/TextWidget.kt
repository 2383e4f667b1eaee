/*
 * Shows text with an optional bullet in a padded, colored container that can be clicked.
 * createViewHolder finds the text, bullet and container views, and map copies each style field
 * onto them on every call. Typeface, bullet visibility and click listener are set in both
 * branches, so a reused holder takes them from the current widget. Text holding both < and > is
 * parsed as HTML with tappable links, and any other text is set as it is. The class is open, and a
 * subclass can override getViewLayoutId to use its own layout with this same binding.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.content.res.AppCompatResources
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.R

open class TextWidget: NoIdDynamicWidget<TextWidget.TextViewWithBulletHolder>() {

    var text: String = ""
    /**
     * Applied only to the main text view, not to the bullet.
     */
    var gravity: Int = Gravity.LEFT

    /**
     * Raw pixel padding for the container.
     */
    var paddingLeft: Int = 0
    var paddingTop: Int = 0
    var paddingRight: Int = 0
    var paddingBottom: Int = 0

    /**
     * Read as dp, not sp, for both text and bullet, so the size ignores the user's font scale
     * setting.
     */
    var textSize: Float = 14F
    /**
     * Both the text and the bullet use this color state list.
     */
    @ColorRes
    var textColorRes: Int = R.color.white
    /**
     * Only the default color of this state list is painted.
     */
    @ColorRes
    var bgColorRes: Int = R.color.transparent
    /**
     * Only affects links, which appear only when the text is parsed as HTML.
     */
    @ColorRes
    var linkColor: Int = R.color.white
    var typeface: Typeface? = null

    var textAllCaps: Boolean = false
    var showBullet: Boolean = false

    var onClickListener: View.OnClickListener? = null

    override fun map(context: Context?, mapperContext: MapperContext?, holder: TextViewWithBulletHolder) {
        super.map(context, mapperContext, holder)

        holder.txtview.gravity = gravity
        holder.txtview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        holder.bulletTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

        // For example, "1 < 2" stays plain, while "<b>Tour</b>" or even "a < b > c" goes through
        // Html.fromHtml.
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")) {
            holder.txtview.text = Html.fromHtml(text)
            holder.txtview.setLinksClickable(true)
            // Links in the spanned text only respond to taps when this movement method is set.
            holder.txtview.movementMethod = LinkMovementMethod.getInstance()
        } else {
            holder.txtview.text = text
        }
        // When typeface is null the default typeface is applied, so a recycled view does not keep an old one.
        if (typeface != null) {
            holder.txtview.typeface = typeface
            holder.bulletTextView.typeface  = typeface
        } else {
            holder.txtview.typeface = Typeface.DEFAULT
            holder.bulletTextView.typeface = Typeface.DEFAULT
        }

        // The !! throws on a null context and makes context non-null for the later calls in map.
        holder.txtview.setLinkTextColor(ContextCompat.getColor(context!!, linkColor))
        holder.txtview.setTextColor(AppCompatResources.getColorStateList(context, textColorRes))
        // All-caps is applied only to the main text.
        holder.txtview.setAllCaps(textAllCaps)

        holder.bulletTextView.setTextColor(AppCompatResources.getColorStateList(context, textColorRes))
        // GONE removes the bullet's space, so the text shifts to the start.
        if (showBullet) {
            holder.bulletTextView.visibility = View.VISIBLE
        } else {
            holder.bulletTextView.visibility = View.GONE
        }

        holder.contentLinearLayout.setBackgroundColor(AppCompatResources.getColorStateList(context, bgColorRes).defaultColor)
        holder.contentLinearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        // A null listener clears any earlier one and makes the container not clickable.
        if (onClickListener != null) {
            holder.contentLinearLayout.isClickable = true
            holder.contentLinearLayout.setOnClickListener(onClickListener)
        } else {
            holder.contentLinearLayout.isClickable = false
            holder.contentLinearLayout.setOnClickListener(null)
        }
    }

    override fun createViewHolder(view: View?): TextViewWithBulletHolder {
        val holder = TextWidget.TextViewWithBulletHolder()
        // Each lookup throws if its id is missing or holds a view of another type.
        holder.txtview = view!!.findViewById(R.id.textView) as TextView
        holder.contentLinearLayout = view.findViewById(R.id.contentLinearLayout) as LinearLayout
        holder.bulletTextView = view.findViewById(R.id.bulletTextView) as TextView

        return holder
    }

    override fun getViewLayoutId(): Int {
        return R.layout.widget_text_with_bullet
    }

    /**
     * The fields stay unset until createViewHolder assigns them, and map reads all three.
     */
    class TextViewWithBulletHolder: ViewHolder() {

        lateinit var txtview: TextView
        lateinit var bulletTextView: TextView
        lateinit var contentLinearLayout: LinearLayout

    }

}
