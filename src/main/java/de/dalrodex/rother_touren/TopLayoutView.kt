/*
 * Builds a panel that stacks a graph view and a tachometer view in one container and shows only
 * one of them, switched by two image buttons, plus a third button that toggles markers. All button
 * clicks update the two boolean flags and then call refresh, which repaints the button images and
 * then sets which content view is visible. The marker button also reports the change to the
 * optional delegate.
 */
package de.dalrodex.rother_touren

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

/**
 * The graph and tachometer views are supplied by the caller and are added as children here, so
 * they must not already have a parent.
 */
class TopLayoutView(context: Context?, val graphView: FrameLayout, val tachometerView: TachometerView, val delegate: ITopLayoutDelegate?) : LinearLayout(context) {
    /**
     * True shows the graph view and false shows the tachometer view, starting with the graph.
     */
    var isGraphViewSelected = true
    /**
     * Toggled by the marker button and passed on to the delegate, which reads it after the toggle.
     */
    var showMarkers = true

    init {
        LayoutInflater.from(context).inflate(R.layout.top_layout, this, true)
        // The layout must be inflated first so that prepare can find the container and buttons by
        // id, and refresh then applies the initial flags.
        prepare()
        refresh()
    }

    fun prepare() {
        // One params instance is shared by both views, so both span the container width and share
        // its default top-left position, overlapping each other.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        graphView.layoutParams = params
        tachometerView.layoutParams = params

        (findViewById(R.id.contentRelativeLayout)  as RelativeLayout).addView(tachometerView)
        (findViewById(R.id.contentRelativeLayout)  as RelativeLayout).addView(graphView)

        (findViewById(R.id.graphImageButton) as ImageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                isGraphViewSelected = true
                refresh()
            }
        })
        (findViewById(R.id.tachometerImageButton) as ImageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                isGraphViewSelected = false
                refresh()
            }
        })
        (findViewById(R.id.markerImageButton) as ImageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                showMarkers = !showMarkers
                refresh()
                // The delegate runs after refresh, so it sees the new showMarkers value and the
                // updated icon.
                delegate?.onMarkerClick(this@TopLayoutView)
            }
        })
    }

    fun refresh() {
        refreshButtons()
        refreshContent()
    }

    fun refreshButtons() {
        // The left and right border backgrounds mark which of the two buttons is active.
        if (isGraphViewSelected) {
            (findViewById(R.id.graphImageButton) as ImageButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_panel_sections_unselected))
            (findViewById(R.id.tachometerImageButton) as ImageButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_panel_stats_selected))

            (findViewById(R.id.graphImageButton) as ImageButton).background = ContextCompat.getDrawable(context, R.drawable.button_left_border_selected)
            (findViewById(R.id.tachometerImageButton) as ImageButton).background = ContextCompat.getDrawable(context, R.drawable.button_right_border_unselected)

        } else {
            (findViewById(R.id.graphImageButton) as ImageButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_panel_sections_selected))
            (findViewById(R.id.tachometerImageButton) as ImageButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_panel_stats_unselected))

            (findViewById(R.id.graphImageButton) as ImageButton).background = ContextCompat.getDrawable(context, R.drawable.button_left_border_unselected)
            (findViewById(R.id.tachometerImageButton) as ImageButton).background = ContextCompat.getDrawable(context, R.drawable.button_right_border_selected)

        }

        // While markers are shown, the button shows the crossed marker icon.
        if (showMarkers) {
            (findViewById(R.id.markerImageButton) as ImageButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_maker_crossed))
        } else {
            (findViewById(R.id.markerImageButton) as ImageButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_marker))
        }
    }

    fun refreshContent() {
        if (isGraphViewSelected) {
            // INVISIBLE rather than GONE keeps the hidden view in the layout, so both views still
            // count toward the container's wrapped height.
            graphView.visibility = View.VISIBLE
            tachometerView.visibility = View.INVISIBLE
        } else {
            graphView.visibility = View.INVISIBLE
            tachometerView.visibility = View.VISIBLE
        }
    }
}
