/*
 * Dynamic widget that binds three seek bars, each paired with a label, to initial values and
 * change callbacks. createViewHolder looks up the bars and labels once. map then sets each bar's
 * progress from gray, radius or downsample and attaches a listener that rewrites the label and
 * forwards the new progress. A view that is missing only skips its own section.
 */
package cz.jalmevel.duslo.widgets.dynamics

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder
import de.dalrodex.library.R

open class BlurControlWidget : NoIdDynamicWidget<BlurControlWidget.BlurControViewHolder>() {

    /**
     * Optional callbacks that receive every progress change, whether it comes from the user or
     * from code, because the fromUser flag is ignored.
     */
    var onGrayChanged : ((progress: Int) -> Unit)? = null
    var onRadiusChanged : ((progress: Int) -> Unit)? = null
    var onDownsampleChanged : ((progress: Int) -> Unit)? = null

    /**
     * Initial progress values, read only in map; the listeners never write back to them, so
     * mapping again restores these values unless a callback updates them.
     */
    var gray = 3
    var radius = 11
    var downsample = 10

    /**
     * @return The layout Id to inflate
     */
    @LayoutRes
    override fun getViewLayoutId(): Int {
        return R.layout.widget_blur_control
    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: BlurControViewHolder) {
        super.map(context, mapperContext, holder)

        holder.gray?.let {
            // Progress is set before the listener is attached, so on a fresh holder the initial
            // value neither updates the label nor calls onGrayChanged; the label keeps its layout
            // text until the bar moves.
            it.progress = gray
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                    holder.tgray?.let { it.text = "Gray: $progress" }
                    onGrayChanged?.invoke(progress)
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }

            })
        }

        holder.radius?.let {
            it.progress = radius
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                    holder.tradius?.let { it.text =  "Radius: $progress" }
                    onRadiusChanged?.invoke(progress)
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }

            })
        }

        holder.downsample?.let {
            it.progress = downsample
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                    holder.tdownsample?.let { it.text = "Downsample: $progress" }
                    onDownsampleChanged?.invoke(progress)
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }

            })
        }
    }

    override fun createViewHolder(view: View?): BlurControViewHolder {
        val holder = BlurControViewHolder()
        // A null view throws here; an id that is not found leaves its field null, and map then
        // skips that bar or label.
        holder.gray = view!!.findViewById(R.id.seekGray)
        holder.downsample = view.findViewById(R.id.seekDownsample)
        holder.radius = view.findViewById(R.id.seekRadius)

        holder.tgray = view.findViewById(R.id.textGray)
        holder.tradius = view.findViewById(R.id.textRadius)
        holder.tdownsample = view.findViewById(R.id.textDownsample)
        return holder
    }

    class BlurControViewHolder : ViewHolder() {
        var radius : SeekBar? = null
        var gray : SeekBar? = null
        var downsample : SeekBar? = null

        var tradius : TextView? = null
        var tgray : TextView? = null
        var tdownsample : TextView? = null
    }
}
