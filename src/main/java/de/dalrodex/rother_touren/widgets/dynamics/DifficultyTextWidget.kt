/*
 * Renders one line of text next to a colored oval dot as a dynamic widget configured through its
 * public fields. getViewLayoutId supplies widget_difficulty_text, and createViewHolder looks up
 * the text view, dot and container in it. map then writes every field onto those views each time
 * it runs. Text is shown as HTML with clickable links when it contains angle brackets, and as
 * plain text otherwise.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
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
import cz.jalmevel.BaseApp
import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.TextViewHolder
import de.dalrodex.rother_touren.R

open class DifficultyTextWidget : NoIdDynamicWidget<DifficultyTextWidget.DifficultyTextViewHolder>() {
    var onClickListener: View.OnClickListener? = null
    var paddingBottom: Int = 0
    var paddingLeft: Int = 0
    var paddingRight: Int = 0
    var paddingTop: Int = 0
    var textAllCaps: Boolean = false
    var typeface: Typeface? = null
    /**
     * Color resource for the dot; map converts it into an oval drawable through dotViewBackground.
     */
    var dotColorRes = R.color.dotRed


    var text = ""

    /**
     * [android.view.Gravity.LEFT] by default
     */
    var gravity = Gravity.LEFT

    /**
     * In sp as [TextView.setTextSize]
     */
    var textSize = 14f

    /**
     * default [R.color.white]
     */
    @ColorRes
    var textColorRes = R.color.white

    /**
     * default [R.color.transparent]
     */
    @ColorRes
    var bgColorRes = R.color.transparent

    /**
     * Default [R.color.white]
     */
    @ColorRes
    var linkColor = R.color.white

    override fun map(context: Context?, mapperContext: MapperContext?, holder: DifficultyTextWidget.DifficultyTextViewHolder) {
        super.map(context, mapperContext, holder)

        // Gravity, size, typeface, text, colors, padding and click state are all assigned on every
        // call, so a reused holder takes these from the current widget.
        holder.txtview.gravity = gravity
        holder.txtview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

        if (typeface != null) {
            holder.txtview.typeface = typeface
        } else {
            holder.txtview.typeface = Typeface.DEFAULT
        }
        // Needs non-empty text containing both '<' and '>'. For example, "a <b>x</b>" is parsed as
        // HTML, while "a < b" stays plain.
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")) {
            holder.txtview.setText(Html.fromHtml(text))

            holder.txtview.isLinksClickable = true
            holder.txtview.movementMethod = LinkMovementMethod.getInstance()
        }
        else {
            holder.txtview.setText(text)
        }
        // context!! throws if map receives a null context; the color lookups below depend on it
        // being non-null.
        holder.txtview.setLinkTextColor(ContextCompat.getColor(context!!, linkColor))

        // set color of the text
        val textColorStateList = AppCompatResources.getColorStateList(context, textColorRes)
        holder.txtview.setTextColor(textColorStateList)
        holder.txtview.textAllCaps = textAllCaps

        val bgTextColorStateList = AppCompatResources.getColorStateList(context, bgColorRes)
        // Only the state list's default color is applied, so state-specific background colors have
        // no effect.
        holder.contentLinearLayout.setBackgroundColor(bgTextColorStateList.defaultColor)
        holder.contentLinearLayout.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom)

        // With no listener, clickability is switched off and any earlier listener is removed from
        // a reused holder.
        if (this.onClickListener != null) {
            holder.txtview.isClickable = true
            holder.txtview.setOnClickListener(onClickListener)
        }
        else {
            holder.txtview.isClickable = false
            holder.txtview.setOnClickListener(null)
        }

        // Assigning background calls View.setBackground, which exists from API 16 (Jelly Bean).
        // Older devices keep the layout's own dot background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.viewDot.background = dotViewBackground(dotColorRes)
        }
    }

    /**
     * Returns a new oval GradientDrawable on each call, filled with the color resolved through the
     * application context from BaseApp.
     */
    fun dotViewBackground(backgroundColorRes: Int): Drawable {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.OVAL
        shape.setColor(ContextCompat.getColor(BaseApp.getContext(), backgroundColorRes))
        return shape
    }

    override fun createViewHolder(view: View?): DifficultyTextWidget.DifficultyTextViewHolder {
        val res = DifficultyTextWidget.DifficultyTextViewHolder()
        // view!! requires a non-null view, and the cast throws if R.id.textView is not a TextView.
        res.txtview = view!!.findViewById(R.id.textView) as TextView
        res.viewDot = view.findViewById(R.id.view_dot)
        res.contentLinearLayout = view.findViewById(R.id.contentLinearLayout)

        return res
    }

    override fun getViewLayoutId(): Int {
        return R.layout.widget_difficulty_text
    }

    /**
     * txtview comes from TextViewHolder. The two lateinit fields are set only in createViewHolder,
     * and reading them before that throws UninitializedPropertyAccessException.
     */
    class DifficultyTextViewHolder: TextViewHolder() {
        lateinit var viewDot:View
        lateinit var contentLinearLayout: LinearLayout
    }
}
