/*
 * Shows a difficulty summary: four preformatted strings for distance, elevation up, elevation down
 * and time, plus a round colored dot, in the widget_difficulty_text layout. The caller sets the
 * string fields and dotColorRes. createViewHolder looks up the views, and each map call copies the
 * current field values into them.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import cz.jalmevel.BaseApp
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.library.R

open class DifficultyTextWidget : NoIdDynamicWidget<DifficultyTextWidget.DifficultyTextViewHolder>() {
    var textDistance: String = ""

    var textElevationUp: String = ""

    var textElevationDown: String = ""

    var textTime: String = ""
    /**
     * Holds a color resource id, not a resolved color. It is turned into a real color only when
     * map runs, so a change shows on the next map call.
     */
    var dotColorRes: Int = R.color.dotRed

    @LayoutRes
    override fun getViewLayoutId(): Int {
        return R.layout.widget_difficulty_text
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: DifficultyTextViewHolder) {
        super.map(context, mapperContext, holder)
        holder.txtDistance.text = textDistance
        holder.txtElevationDown.text = textElevationDown
        holder.txtElevationUp.text = textElevationUp
        holder.txtTime.text = textTime
        // Only on API 16 and above is the dot's background replaced. On older devices the dot
        // keeps whatever background the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.viewDot.background =  dotViewBackground(dotColorRes)

        }
    }

    /**
     * Each call builds a new oval drawable filled with the color resolved through the app-wide
     * context. Every map call therefore allocates its own drawable rather than sharing one.
     */
    fun dotViewBackground(@ColorRes backgroundColorRes: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(ContextCompat.getColor(BaseApp.getContext(), backgroundColorRes))

        return drawable
    }

    override fun createViewHolder(view: View?): DifficultyTextViewHolder {
        val holder = DifficultyTextViewHolder()
        // Every lookup is forced non-null. A layout that lacks any of these ids fails here with an
        // exception, before map ever runs.
        holder.txtDistance = view!!.findViewById<TextView>(R.id.txtDistance)!!
        holder.txtElevationUp = view.findViewById<TextView>(R.id.txtElevationUp)!!
        holder.txtElevationDown = view.findViewById<TextView>(R.id.txtElevationDown)!!
        holder.txtTime = view.findViewById<TextView>(R.id.txtTime)!!
        holder.viewDot = view.findViewById<View>(R.id.view_dot)!!
        holder.contentLinearLayout = view.findViewById<LinearLayout>(R.id.contentLinearLayout)!!
        return holder
    }

    class DifficultyTextViewHolder : ViewHolder() {
        lateinit var txtDistance: TextView
        lateinit var txtElevationUp: TextView
        lateinit var txtElevationDown: TextView
        lateinit var txtTime: TextView
        lateinit var viewDot: View
        lateinit var contentLinearLayout: LinearLayout
    }
}
