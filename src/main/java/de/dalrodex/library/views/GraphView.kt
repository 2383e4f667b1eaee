/*
 * A strip view that shows either a one-line distance and duration summary or a point-of-interest
 * panel with title, description and marker icon. Callers change state through setGeneralText,
 * showGeneral or showPOI. Each of these updates the public fields and then calls refresh, which
 * uses showGeneral to pick the visible panel. The left and right buttons pass their taps, with
 * this view, to the delegate.
 */
package de.dalrodex.library.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import de.dalrodex.library.R
import de.dalrodex.library.utils.DateTimeUtil
import de.dalrodex.library.utils.getMyDrawable
import java.text.DecimalFormat

class GraphView(context: Context, val delegate: IGraphDelegate) : LinearLayout(context) {
    var showGeneral = true
    var generalText = ""
    var title = ""
    var description = ""
    var markerType: MarekerType = MarekerType.NONE
    /**
     * Each getter runs findViewById again on every access. The !! makes an id missing from the
     * inflated layout throw instead of yielding null.
     */
    private val graphLeftImageButton: ImageButton get() = findViewById(R.id.graphLeftImageButton)!!
    private val graphRightImageButton: ImageButton get() = findViewById(R.id.graphRightImageButton)!!
    private val graphPoiRelativeLayout: RelativeLayout get() = findViewById(R.id.graphPoiRelativeLayout)!!
    private val generalTitleTextView: TextView get() = findViewById(R.id.generalTitleTextView)!!
    private val graphTitleTextView: TextView get() = findViewById(R.id.graphTitleTextView)!!
    private val graphDescriptionTextView: TextView get() = findViewById(R.id.graphDescriptionTextView)!!
    private val graphMarkerImageButton: ImageButton get() = findViewById(R.id.graphMarkerImageButton)!!

    enum class MarekerType {
        RIGHT, LEFT, NONE
    }

    init {
        // Inflates into this view with attachToRoot true, so the view lookups above resolve
        // against this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_graph, this, true)
        // Runs after the field initializers above, so the first refresh shows the empty summary
        // text.
        prepare()
        refresh()
    }

    fun prepare() {
        graphLeftImageButton.setOnClickListener { delegate.onLeftButtonClick(this) }
        graphRightImageButton.setOnClickListener { delegate.onRightButtonClick(this) }
    }

    /**
     * distance is divided by 1000 and shown with at most one decimal, so 12345 gives "12.3 km".
     * duration goes through DateTimeUtil.formatSec and is followed by an " h" suffix.
     */
    fun setGeneralText(duration: Int, distance: Double) {
        showGeneral = true
        val durationString = DateTimeUtil.formatSec(duration)
        val df = DecimalFormat("#0.#")
        val distanceString = df.format((distance / 1000).toFloat()) + " km"
        generalText = "$distanceString $durationString h"
        refresh()
    }

    fun showGeneral() {
        showGeneral = true
        refresh()
    }

    fun showPOI(title: String, description: String, markerType: MarekerType) {
        showGeneral = false
        this.title = title
        this.description = description
        this.markerType = markerType
        refresh()
    }

    /**
     * INVISIBLE keeps the hidden panel's space in the layout, so switching modes does not move the
     * other views. Title and description are written in both modes, so showGeneral leaves the last
     * POI texts in place behind the summary.
     */
    fun refresh() {
        if (showGeneral) {
            graphPoiRelativeLayout.visibility = View.INVISIBLE
            generalTitleTextView.visibility = View.VISIBLE
            generalTitleTextView.text = generalText
        } else {
            generalTitleTextView.visibility = View.INVISIBLE
            graphPoiRelativeLayout.visibility = View.VISIBLE
            refreshMarker()
        }
        graphTitleTextView.text = title
        graphDescriptionTextView.text = description
    }

    fun refreshMarker() {
        when (markerType) {
            MarekerType.RIGHT -> {
                graphMarkerImageButton.setImageDrawable(context.getMyDrawable(R.drawable.marker_location_right))
            }
            MarekerType.LEFT -> {
                graphMarkerImageButton.setImageDrawable(context.getMyDrawable(R.drawable.marker_location_left))
            }
            MarekerType.NONE -> {
                graphMarkerImageButton.setImageDrawable(context.getMyDrawable(R.drawable.marker_location_unselected))
            }
        }
    }
}
