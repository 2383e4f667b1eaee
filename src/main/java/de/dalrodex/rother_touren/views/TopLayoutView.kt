/*
 * Builds a switchable header from a LinearLayout that inflates layout_top into itself. It places
 * the supplied graph and tachometer views in one shared RelativeLayout and wires three buttons to
 * them. All state is held in two booleans. Each click changes a boolean and then calls refresh,
 * which recomputes the button tints, button backgrounds and content visibility from those
 * booleans. In init, inflation must come before prepare, because prepare looks up every child by
 * id.
 */
package de.dalrodex.rother_touren.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.utils.getMyColor

/**
 * Both content views are added as children in prepare, so they must not already have a parent when
 * passed in, or addView throws.
 */
class TopLayoutView(context: Context?, val graphView: GraphView, val tachometerView: TachometerView, val delegate: ITopLayoutDelegate?) : LinearLayout(context) {

    /**
     * Chooses which content view is visible; true starts with the graph shown.
     */
    var isGraphViewSelected = true
    /**
     * Flipped by the marker button. Here it only selects the marker icon; the delegate gets this
     * view and can read the new value.
     */
    var showMarkers = true

    init {
        // attachToRoot true adds the layout's children directly to this view, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_top, this, true)
        prepare()
        refresh()
    }

    fun prepare() {
        // One params object is shared by both views: full width, height wrapped to content.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        graphView.setLayoutParams(params)
        tachometerView.setLayoutParams(params)
        findViewById<RelativeLayout>(R.id.contentRelativeLayout).addView(tachometerView)
        // The graph is added last, so it sits above the tachometer in the RelativeLayout;
        // refreshContent hides whichever one is not selected.
        findViewById<RelativeLayout>(R.id.contentRelativeLayout).addView(graphView)

        findViewById<AppCompatImageButton>(R.id.graphImageButton).setOnClickListener {
            isGraphViewSelected = true
            refresh()
        }
        findViewById<AppCompatImageButton>(R.id.tachometerImageButton).setOnClickListener {
            isGraphViewSelected = false
            refresh()
        }
        findViewById<ImageButton>(R.id.markerImageButton).setOnClickListener {
            showMarkers = !showMarkers
            refresh()
            // refresh runs first, so the delegate is called after the icon already reflects the
            // new showMarkers value.
            delegate?.onMarkerClick(this)
        }


    }

    fun refresh() {
        refreshButtons()
        refreshContent()
    }

    /**
     * The selected button gets the gray tint and its selected border, and the other gets black and
     * unselected. The left border drawables belong to the graph button and the right ones to the
     * tachometer button.
     */
    fun refreshButtons() {
        if (isGraphViewSelected) {
            findViewById<AppCompatImageButton>(R.id.graphImageButton).setColorFilter(getMyColor(context, R.color.gray_tachometer_background))
            findViewById<AppCompatImageButton>(R.id.tachometerImageButton).setColorFilter(getMyColor(context, R.color.black))

            findViewById<AppCompatImageButton>(R.id.graphImageButton).background = ContextCompat.getDrawable(context, R.drawable.button_left_border_selected)
            findViewById<AppCompatImageButton>(R.id.tachometerImageButton).background = ContextCompat.getDrawable(context, R.drawable.button_right_border_unselected)

        } else {
            findViewById<AppCompatImageButton>(R.id.graphImageButton).setColorFilter(getMyColor(context, R.color.black))
            findViewById<AppCompatImageButton>(R.id.tachometerImageButton).setColorFilter(getMyColor(context, R.color.gray_tachometer_background))

            findViewById<AppCompatImageButton>(R.id.graphImageButton).background = ContextCompat.getDrawable(context, R.drawable.button_left_border_unselected)
            findViewById<AppCompatImageButton>(R.id.tachometerImageButton).background = ContextCompat.getDrawable(context, R.drawable.button_right_border_selected)
        }
        // With showMarkers true the crossed icon is shown; after one click it turns false and the
        // plain marker icon appears.
        if (showMarkers)
            findViewById<ImageButton>(R.id.markerImageButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_maker_crossed))
        else
            findViewById<ImageButton>(R.id.markerImageButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_marker))
    }

    /**
     * INVISIBLE instead of GONE keeps the hidden view in layout, so both views still take part in
     * measuring.
     */
    fun refreshContent() {
        if (isGraphViewSelected) {
            graphView.visibility = View.VISIBLE
            tachometerView.visibility = View.INVISIBLE
        } else {
            graphView.visibility = View.INVISIBLE
            tachometerView.visibility = View.VISIBLE
        }
    }
}
