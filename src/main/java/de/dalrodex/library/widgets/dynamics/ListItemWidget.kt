/*
 * Fills one list row from plain property values: a caller sets the title, stat strings, flags and
 * listeners, and map then writes them onto views. Those views are found once by id in
 * createViewHolder and cached in ListItemHolder. createViewHolder must run before map on a holder,
 * because map reads the lateinit fields it fills. Every branch in map sets both the shown and
 * hidden state, so a holder reused for another item keeps nothing from earlier values.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import cz.jalmevel.BaseApp
import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.library.R

/**
 * Class made for showing list items.
 *
 */
class ListItemWidget : NoIdDynamicWidget<ListItemWidget.ListItemHolder>() {

    /**
     * Each lateinit field is assigned only in createViewHolder. Reading one on a holder built any
     * other way throws UninitializedPropertyAccessException.
     */
    class ListItemHolder : ViewHolder() {
        lateinit var textTitle: TextView
        lateinit var textSubtitle: TextView
        lateinit var layoutContainer: ViewGroup
        lateinit var viewDot: View
        lateinit var thirdAnchor: View
        lateinit var textTime: TextView
        lateinit var textElevationUp: TextView
        lateinit var imgElevationUp: AppCompatImageView
        lateinit var textElevationDown: TextView
        lateinit var imgElevationDown: AppCompatImageView
        lateinit var textLength: TextView
        lateinit var textTags: TextView
        lateinit var imgAvalanche: AppCompatImageView
        lateinit var textExposition: TextView

        lateinit var previewTextView: TextView
        lateinit var boughtImage: ImageView
        lateinit var downloadedImage: ImageView
        lateinit var markedImage: ImageView

        lateinit var removeImageButton: AppCompatImageButton
        lateinit var arrowImageView: AppCompatImageView
    }

    /**
     * These properties are read only inside map, so changing one after map has run shows on screen
     * only at the next map call.
     */
    var title: String = ""
    var subtitle: String = ""

    @ColorRes
    var dotColorRes: Int = R.color.dotRed

    var timeString: String = ""
    var elevationUpString: String = ""
    var elevationDownString: String = ""
    var lengthString: String = ""
    var tagString: String = ""
    /**
     * Unlike the other stat strings, these two are nullable, and map tests them with
     * isNullOrEmpty, so null and "" both hide their view.
     */
    var expositionString: String? = ""
    var avalancheString: String? = ""

    var isPreviewVisible: Boolean = false
    var isBoughtVisible: Boolean = false
    var isDownloadedVisible: Boolean = false
    var isMarkedDoneVisible: Boolean = false

    var showRemove: Boolean = false

    var onClickListener: View.OnClickListener? = null

    var onRemoveClickListener: View.OnClickListener? = null

    /**
     * Sets the same flag as the property of that name. Alone it does not show the button, because
     * map also needs onRemoveClickListener to be non-null.
     */
    fun showRemove(showRemove: Boolean) {
        this.showRemove = showRemove
    }

    override fun getViewLayoutId(): Int = R.layout.widget_listitem2

    /**
     * The !! on the view and on every lookup makes a missing id fail here with a
     * NullPointerException, not later inside map.
     */
    override fun createViewHolder(view: View?): ListItemHolder {
        val holder = ListItemHolder()

        holder.textTitle = view!!.findViewById(R.id.text_title)!!
        holder.textSubtitle = view.findViewById(R.id.text_subtitle)!!
        holder.layoutContainer = view.findViewById(R.id.layout_container)!!
        holder.viewDot = view.findViewById(R.id.view_dot)!!
        holder.thirdAnchor = view.findViewById(R.id.thirdAnchor)!!
        holder.textTime = view.findViewById(R.id.txt_time)!!
        holder.textElevationUp = view.findViewById(R.id.txt_elevation_up)!!
        holder.imgElevationUp = view.findViewById(R.id.txt_elevation_up_image)!!
        holder.textElevationDown = view.findViewById(R.id.txt_elevation_down)!!
        holder.imgElevationDown = view.findViewById(R.id.txt_elevation_down_image)!!
        holder.textLength = view.findViewById(R.id.txt_length)!!
        holder.textTags = view.findViewById(R.id.txt_tags)!!
        holder.imgAvalanche = view.findViewById(R.id.img_avalanche)!!
        holder.textExposition = view.findViewById(R.id.txt_exposition)!!

        holder.previewTextView = view.findViewById(R.id.previewTextView)!!
        holder.boughtImage = view.findViewById(R.id.boughtImageView)!!
        holder.downloadedImage = view.findViewById(R.id.downloadedImageView)!!
        holder.markedImage = view.findViewById(R.id.markedImageView)!!
        holder.removeImageButton = view.findViewById(R.id.removeImageButton)!!
        holder.arrowImageView = view.findViewById(R.id.arrowImageView)!!

        return holder
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: ListItemHolder) {
        // The base mapping runs first, so the assignments below win over anything it sets on the
        // same views.
        super.map(context, mapperContext, holder)

        holder.textTitle.text = title
        holder.textSubtitle.text = subtitle

        // Only these five strings decide the stats block; exposition and avalanche are not
        // checked. For example, with all five empty and expositionString = "N", the exposition
        // view is still hidden.
        if (StringUtils.isAllEmpty(timeString, elevationDownString, elevationUpString, lengthString, tagString)) {
            holder.thirdAnchor.visibility = View.GONE
            holder.viewDot.visibility = View.GONE
            holder.textTime.visibility = View.GONE
            holder.textElevationDown.visibility = View.GONE
            holder.imgElevationDown.visibility = View.GONE
            holder.textElevationUp.visibility = View.GONE
            holder.imgElevationUp.visibility = View.GONE
            holder.textLength.visibility = View.GONE
            holder.textTags.visibility = View.GONE
            holder.imgAvalanche.visibility = View.GONE
            holder.textExposition.visibility = View.GONE
        } else {
            holder.thirdAnchor.visibility = View.VISIBLE
            // The dot and the time, elevation and length views are shown even when their own
            // string is empty, as long as any of the five strings is non-empty. Tags, exposition
            // and avalanche are then decided one by one below.
            holder.viewDot.visibility = View.VISIBLE
            holder.textTime.visibility = View.VISIBLE
            holder.textElevationDown.visibility = View.VISIBLE
            holder.imgElevationDown.visibility = View.VISIBLE
            holder.textElevationUp.visibility = View.VISIBLE
            holder.imgElevationUp.visibility = View.VISIBLE
            holder.textLength.visibility = View.VISIBLE

            holder.textTime.text = timeString
            holder.textElevationDown.text = elevationDownString
            holder.textElevationUp.text = elevationUpString
            holder.textLength.text = lengthString

            // Tags
            if (!tagString.isEmpty()) {
                holder.textTags.text = tagString
                holder.textTags.visibility = View.VISIBLE
            } else {
                holder.textTags.visibility = View.GONE
            }

            // Exposition
            if (!expositionString.isNullOrEmpty()) {
                holder.textExposition.text = expositionString
                holder.textExposition.visibility = View.VISIBLE
            } else {
                holder.textExposition.visibility = View.GONE
            }

            // Avalanche (image)
            if (!avalancheString.isNullOrEmpty()) {
                // Exactly three strings map to drawables. Any other non-empty value passes 0 and
                // still makes the image view visible.
                holder.imgAvalanche.setImageResource(
                        when (avalancheString) {
                            "kaum" -> R.drawable.lawinengefahr_green
                            "mitunter" -> R.drawable.lawinengefahr_yellow
                            "häufig" -> R.drawable.lawinengefahr_red
                            else -> 0
                        }
                )
                holder.imgAvalanche.visibility = View.VISIBLE
            } else {
                holder.imgAvalanche.visibility = View.GONE
            }
        }

        // The clickable flag and the listener are set together in both branches. This way a holder
        // that had a listener from an earlier map call does not keep it.
        if (onClickListener != null) {
            holder.layoutContainer.isClickable = true
            holder.layoutContainer.setOnClickListener(onClickListener)
        } else {
            holder.layoutContainer.isClickable = false
            holder.layoutContainer.setOnClickListener(null)
        }

        // The remove button and the arrow are never both visible. The button is shown only when
        // the flag and its listener are both set, and in every other case the arrow is shown.
        if (showRemove && onRemoveClickListener != null) {
            holder.arrowImageView.visibility = View.GONE
            holder.removeImageButton.visibility = View.VISIBLE
        } else {
            holder.removeImageButton.visibility = View.GONE
            holder.arrowImageView.visibility = View.VISIBLE
        }

        // The listener is attached whenever it exists, even if the button stays hidden because
        // showRemove is false.
        if (onRemoveClickListener != null) {
            holder.removeImageButton.setOnClickListener(onRemoveClickListener)
        } else {
            holder.removeImageButton.setOnClickListener(null)
        }

        // View.setBackground was added in API 16. Below that, the dot keeps whatever background it
        // already had. This also runs while the dot is GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.viewDot.background = dotViewBackground(dotColorRes)
        }

        // Each of these four flags controls one view on its own and does not depend on the stats
        // block above.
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

        if (isMarkedDoneVisible) {
            holder.markedImage.visibility = View.VISIBLE
        } else {
            holder.markedImage.visibility = View.GONE
        }
    }

    /**
     * Builds a new oval on each call, filled with the resolved color. No size is set, so the drawn
     * size comes from the view it is put on. The color is resolved through BaseApp's context, not
     * the context passed to map.
     */
    fun dotViewBackground(@ColorRes backgroundColorRes: Int): Drawable {
        val dot = GradientDrawable()
        dot.shape = GradientDrawable.OVAL
        dot.setColor(ContextCompat.getColor(BaseApp.getContext(), backgroundColorRes))
        return dot
    }
}
