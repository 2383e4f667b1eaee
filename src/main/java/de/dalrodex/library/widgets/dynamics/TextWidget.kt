/*
 * Renders configurable text with an optional leading bullet in the widget_text_with_bullet layout,
 * applying the size, colors, typeface, padding, caps and click listener stored in public fields.
 * createViewHolder must run first. It resolves the three views and records the typefaces they
 * start with, which map falls back to when typeface is null. map reapplies every field on each
 * call, setting or clearing each property explicitly rather than relying on earlier state.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.library.R

open class TextWidget : NoIdDynamicWidget<TextWidget.TextViewWithBulletHolder>() {

    var text: String = ""
    var gravity: Int = Gravity.LEFT
    /**
     * Applied in dip units to both the text and the bullet, so a value of 14 keeps both the same
     * size on every screen density.
     */
    var textSize: Float = 14.0f
    /**
     * These are color resource ids, not color values; map resolves them through context.
     */
    var textColorRes: Int = R.color.white
    var bgColorRes: Int = R.color.transparent
    var linkColor: Int = R.color.white
    var textAllCaps: Boolean = false
    var showBullet: Boolean = false
    var typeface: Typeface? = null

    /**
     * Passed to setPadding unconverted, so these values are in pixels.
     */
    var paddingLeft:Int = 0
    var paddingRight:Int = 0
    var paddingTop:Int = 0
    var paddingBottom:Int = 0

    var onClickListener: View.OnClickListener? = null

    override fun getViewLayoutId() = R.layout.widget_text_with_bullet

    override fun map(context: Context?, mapperContext: MapperContext?, holder: TextViewWithBulletHolder) {
        super.map(context, mapperContext, holder)
        holder.txtview.gravity = gravity
        holder.txtview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        holder.bulletTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

        // Text that looks like HTML is rendered with clickable links
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")) {
            holder.txtview.text = Html.fromHtml(text)
            holder.txtview.linksClickable = true
            holder.txtview.movementMethod = LinkMovementMethod.getInstance()
        } else {
            holder.txtview.text = text
        }
        // A null typeface restores the typefaces the views had when the holder was created.
        holder.txtview.typeface = typeface ?: holder.defaultTypeface
        holder.bulletTextView.typeface = typeface ?: holder.defaultBulletTypeface
        // context must be non-null here, or the !! throws.
        holder.txtview.setLinkTextColor(ContextCompat.getColor(context!!, linkColor))
        holder.txtview.setTextColor(AppCompatResources.getColorStateList(context, textColorRes))
        holder.txtview.isAllCaps = textAllCaps
        holder.bulletTextView.setTextColor(AppCompatResources.getColorStateList(context, textColorRes))
        // When hidden, the bullet is removed from the layout entirely rather than just made
        // invisible.
        if (showBullet)
            holder.bulletTextView.visibility = View.VISIBLE
        else
            holder.bulletTextView.visibility = View.GONE
        // Only the default color of the state list is used, so pressed or other states do not
        // change the background.
        holder.contentLinearLayout.setBackgroundColor(AppCompatResources.getColorStateList(context, bgColorRes).defaultColor)
        holder.contentLinearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        // The null branch clears any listener and clickability left by an earlier map on the same
        // holder.
        if (onClickListener != null) {
            holder.contentLinearLayout.isClickable = true
            holder.contentLinearLayout.setOnClickListener(onClickListener)
        } else {
            holder.contentLinearLayout.isClickable = false
            holder.contentLinearLayout.setOnClickListener(null)
        }
    }

    override fun createViewHolder(view: View?) = TextViewWithBulletHolder().also {
        it.txtview = view!!.findViewById(R.id.textView)!!
        it.contentLinearLayout = view.findViewById(R.id.contentLinearLayout)!!
        it.bulletTextView = view.findViewById(R.id.bulletTextView)!!
        // Read before any map call changes them, so they keep the layout's own typefaces.
        it.defaultTypeface = it.txtview.typeface
        it.defaultBulletTypeface = it.bulletTextView.typeface
    }

    class TextViewWithBulletHolder : ViewHolder() {

        lateinit var bulletTextView: TextView
        lateinit var txtview: TextView
        lateinit var contentLinearLayout: LinearLayout
        var defaultTypeface: Typeface? = null
        var defaultBulletTypeface: Typeface? = null

    }
}
