/*
 * Binds a line of text, an optional exposition label and an optional avalanche-level icon into the
 * widget_symbol_text layout. createViewHolder looks up the four views once, and map then fills
 * them from the three public string fields on each call. The exposition and icon views are hidden
 * when their strings are null or empty. The content row is always made non-clickable.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.library.R

class TextSymbolWidget : NoIdDynamicWidget<TextSymbolWidget.TextSymbolHolder>() {

    /**
     * Shown as HTML when it contains both '<' and '>', as in "<b>x</b>"; otherwise it is set as
     * plain text. An empty string skips the HTML check.
     */
    var text: String = ""
    var expositionString: String? = ""
    var avalancheString: String? = ""

    override fun getViewLayoutId() = R.layout.widget_symbol_text

    override fun map(context: Context?, mapperContext: MapperContext?, holder: TextSymbolHolder) {
        super.map(context, mapperContext, holder)
        // Text that looks like HTML is rendered with clickable links
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")) {
            holder.txtview.text = Html.fromHtml(text)
            holder.txtview.linksClickable = true
            holder.txtview.movementMethod = LinkMovementMethod.getInstance()
        } else {
            holder.txtview.text = text
        }
        // Cleared on every map, so the row never reacts to taps from this widget.
        holder.contentLinearLayout.isClickable = false
        holder.contentLinearLayout.setOnClickListener(null)

        if (!expositionString.isNullOrEmpty()) {
            holder.textExposition.text = expositionString
            holder.textExposition.visibility = View.VISIBLE
        } else
            holder.textExposition.visibility = View.GONE
        // Only three exact strings pick a drawable. Any other non-empty value passes resource id
        // 0, and the image view is still made visible.
        if (!avalancheString.isNullOrEmpty()) {
            holder.imgAvalanche.setImageResource(
                    when (avalancheString) {
                        "kaum" -> R.drawable.lawinengefahr_green
                        "mitunter" -> R.drawable.lawinengefahr_yellow
                        "h\u00e4ufig" -> R.drawable.lawinengefahr_red
                        else -> 0
                    }
            )
            holder.imgAvalanche.visibility = View.VISIBLE
        } else
            holder.imgAvalanche.visibility = View.GONE
    }

    override fun createViewHolder(view: View?) = TextSymbolHolder().also {
        // view must be non-null and each id must exist in the inflated layout, or the !! operators
        // throw.
        it.txtview = view!!.findViewById(R.id.textView)!!
        it.contentLinearLayout = view.findViewById(R.id.contentLinearLayout)!!
        it.imgAvalanche = view.findViewById(R.id.img_avalanche)!!
        it.textExposition = view.findViewById(R.id.txt_exposition)!!
    }

    class TextSymbolHolder : ViewHolder() {

        lateinit var txtview: TextView
        lateinit var contentLinearLayout: LinearLayout
        lateinit var imgAvalanche: AppCompatImageView
        lateinit var textExposition: TextView

    }
}
