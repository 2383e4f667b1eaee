/*
 * Holds the data for one list row as mutable properties and writes it onto a reused layout.
 * createViewHolder looks up the child views of widget_listitem once and keeps them in a
 * ListItemHolder. map then copies every property onto those views, setting both the shown and
 * hidden state of each optional element. That way a recycled holder keeps nothing from the item it
 * showed before. map only reads the properties, so they must be set before it runs.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.BaseApp
import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.R

class ListItemWidget : NoIdDynamicWidget<ListItemWidget.ListItemHolder>() {

    /**
     * Title and subtitle are always written. The four strings below feed the third line, which is
     * hidden as a whole when StringUtils.isAllEmpty reports all of them empty.
     */
    var title: String = ""
    var subtitle: String = ""
    var timeString: String = ""
    var elevationString: String = ""
    var lengthString: String = ""
    var tagString: String = ""
    var showRemove: Boolean = false
    /**
     * The color resource for the round dot is red unless changed. It is resolved in
     * dotViewBackground through the application context, not the context passed to map.
     */
    @ColorRes var dotColorRes = R.color.dotRed
    var onClickListener: View.OnClickListener? = null
    var onRemoveClickListener: View.OnClickListener? = null
    var isPreviewVisible: Boolean = false
    var isBoughtVisible: Boolean = false
    var isDownloadedVisible: Boolean = false

    /**
     * Each branch assigns both outcomes (visible or gone, listener or null), not only the
     * non-default one, because holders are reused between items. Dropping an else would let state
     * from a previous row show through.
     */
    override fun map(context: Context?, mapperContext: MapperContext?, holder: ListItemHolder) {
        super.map(context, mapperContext, holder)
        holder.textTitle.text = title
        holder.textSubtitle.text = subtitle

        // When all four strings are empty, the line is collapsed and its text views keep their old
        // text, which cannot be seen while the layout is gone.
        if (StringUtils.isAllEmpty(timeString, elevationString, lengthString, tagString)) {
            holder.layoutThird.visibility = View.GONE
        } else {
            holder.layoutThird.visibility = View.VISIBLE
            holder.textTime.text = timeString
            holder.textElevation.text = elevationString
            holder.textLength.text = lengthString
            holder.textTags.text = tagString
        }

        // Clickability follows the listener: with none, the container is made non-clickable and
        // any earlier listener is cleared.
        if (onClickListener != null) {
            holder.layoutContainer.isClickable = true
            holder.layoutContainer.setOnClickListener(onClickListener)
        } else {
            holder.layoutContainer.isClickable = false
            holder.layoutContainer.setOnClickListener(null)
        }
        // The remove button replaces the arrow only when showRemove is set and a remove listener
        // exists. For example, showRemove true with no listener still shows the arrow.
        if (showRemove && onRemoveClickListener != null) {
            holder.arrowImageView.visibility = View.GONE
            holder.removeImageButton.visibility = View.VISIBLE
        } else {
            holder.removeImageButton.visibility = View.GONE
            holder.arrowImageView.visibility = View.VISIBLE
        }
        // The listener is bound whatever showRemove says, so visibility alone decides whether the
        // button can be tapped.
        if (onRemoveClickListener != null) {
            holder.removeImageButton.setOnClickListener(onRemoveClickListener)
        } else {
            holder.removeImageButton.setOnClickListener(null)
        }
        // The View.background setter needs API 16 (JELLY_BEAN). On older devices the dot keeps
        // whatever background the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.viewDot.background = dotViewBackground(dotColorRes)
        }

        if (isPreviewVisible) {
            holder.previewTextView.visibility = View.VISIBLE
        } else {
            holder.previewTextView.visibility = View.GONE
        }

        if (isBoughtVisible) {
            holder.boughtImage.visibility = View.VISIBLE
        } else {
            holder.boughtImage.visibility = View.GONE
        }

        if (isDownloadedVisible) {
            holder.downloadedImage.visibility = View.VISIBLE
        } else {
            holder.downloadedImage.visibility = View.GONE
        }
    }

    /**
     * This has the same effect as assigning the property; map reads it on the next mapping.
     */
    fun showRemove(showRemove: Boolean) {
        this.showRemove = showRemove
    }

    /**
     * The view is asserted non-null with !!, so a null view throws here. All fourteen lateinit
     * fields are filled in this method, and map reads them, so map should only receive holders
     * built here.
     */
    override fun createViewHolder(view: View?): ListItemHolder {
        val holder = ListItemHolder()
        holder.textTitle = view!!.findViewById(R.id.text_title)
        holder.textSubtitle = view.findViewById(R.id.text_subtitle)
        holder.layoutThird = view.findViewById(R.id.layout_thirdline)
        holder.layoutContainer = view.findViewById(R.id.layout_container)
        holder.viewDot = view.findViewById(R.id.view_dot)
        holder.textTime = view.findViewById(R.id.txt_time)
        holder.textElevation = view.findViewById(R.id.txt_elevation)
        holder.textLength = view.findViewById(R.id.txt_length)
        holder.textTags = view.findViewById(R.id.txt_tags)
        holder.previewTextView = view.findViewById(R.id.previewTextView)
        holder.boughtImage = view.findViewById(R.id.boughtImageView)
        holder.downloadedImage = view.findViewById(R.id.downloadedImageView)
        holder.removeImageButton = view.findViewById(R.id.removeImageButton)
        holder.arrowImageView = view.findViewById(R.id.arrowImageView)
        return holder
    }

    /**
     * Each call builds a new oval GradientDrawable filled with the resolved color, so every row
     * gets its own drawable instance.
     */
    fun dotViewBackground(@ColorRes backgroundColorRes: Int): Drawable {
        val drawable: GradientDrawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(ContextCompat.getColor(BaseApp.getContext(), backgroundColorRes))
        return drawable
    }

    /**
     * The ids in this layout must match the ones looked up in createViewHolder.
     */
    override fun getViewLayoutId(): Int = R.layout.widget_listitem

    /**
     * Caches the row's child views so that map does not search the layout on every bind.
     */
    class ListItemHolder : ViewHolder() {
        lateinit var textTitle: TextView
        lateinit var textSubtitle: TextView
        lateinit var textTime: TextView
        lateinit var textElevation: TextView
        lateinit var textLength: TextView
        lateinit var textTags: TextView
        lateinit var layoutThird: LinearLayout
        lateinit var layoutContainer: LinearLayout
        lateinit var previewTextView: TextView
        lateinit var boughtImage: ImageView
        lateinit var downloadedImage: ImageView
        lateinit var viewDot: View
        lateinit var removeImageButton: AppCompatImageButton
        lateinit var arrowImageView: AppCompatImageView
    }
}
