/*
 * Hosts two supplied views, a graph and a tachometer, stacked in one inflated content area, and
 * lets the user switch between them with two toggle buttons, while a third button toggles a marker
 * flag. Two flags hold the state: isGraphViewSelected and showMarkers. Each click changes a flag
 * and then calls refresh, which repaints the buttons and sets which content view is visible. The
 * constructor must inflate the layout before prepare and refresh, because both look up child views
 * by id.
 */
package de.dalrodex.library.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat

import de.dalrodex.library.R
import de.dalrodex.library.utils.getMyColor

class TopLayoutView : LinearLayout {

    val graphView: GraphView
    val tachometerView: TachometerView
    var isGraphViewSelected = true
    var showMarkers = true
    val delegate: ITopLayoutDelegate?

    constructor(context: Context?, graphView: GraphView, tachometerView: TachometerView, delegate: ITopLayoutDelegate?) : super(context) {
        this.graphView = graphView
        this.tachometerView = tachometerView
        this.delegate = delegate
        // Attaching the inflated layout to this view is what lets the later findViewById calls
        // succeed. Without it, the !! lookups would throw.
        LayoutInflater.from(context).inflate(R.layout.layout_top, this, true)
        prepare()
        refresh()
    }

    fun prepare() {
        // Both views share one params object. Each fills the width and sits at the top-left of the
        // RelativeLayout, so the two overlap.
        val relativeLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        graphView.layoutParams = relativeLayoutParams
        tachometerView.layoutParams = relativeLayoutParams


        findViewById<RelativeLayout>(R.id.contentRelativeLayout)!!.addView(tachometerView)
        // The graph is added last, so it is drawn above the tachometer. Only visibility decides
        // which one the user sees.
        findViewById<RelativeLayout>(R.id.contentRelativeLayout)!!.addView(graphView)

        findViewById<AppCompatImageButton>(R.id.graphImageButton)!!.setOnClickListener {
            isGraphViewSelected = true
            refresh()
        }

        findViewById<AppCompatImageButton>(R.id.tachometerImageButton)!!.setOnClickListener {
            isGraphViewSelected = false
            refresh()
        }

        findViewById<ImageButton>(R.id.markerImageButton)!!.setOnClickListener {
            showMarkers = !showMarkers
            refresh()
            // The delegate is called after refresh, so it sees the new showMarkers value and icon.
            // A null delegate is skipped.
            delegate?.onMarkerClick(this)
        }
    }

    fun refresh() {
        refreshButtons()
        refreshContent()
    }

    fun refreshButtons() {
        if (isGraphViewSelected) {
            // The selected button gets the gray tint and the selected border, and the other gets
            // black and the unselected border. The else branch mirrors this.
            findViewById<AppCompatImageButton>(R.id.graphImageButton)!!.setColorFilter(context.getMyColor(R.color.gray_tachometer_background))
            findViewById<AppCompatImageButton>(R.id.tachometerImageButton)!!.setColorFilter(context.getMyColor(R.color.black))

            findViewById<AppCompatImageButton>(R.id.graphImageButton)!!.background = ContextCompat.getDrawable(context, R.drawable.button_left_border_selected)
            findViewById<AppCompatImageButton>(R.id.tachometerImageButton)!!.background = ContextCompat.getDrawable(context, R.drawable.button_right_border_unselected)
        } else {
            findViewById<AppCompatImageButton>(R.id.graphImageButton)!!.setColorFilter(context.getMyColor(R.color.black))
            findViewById<AppCompatImageButton>(R.id.tachometerImageButton)!!.setColorFilter(context.getMyColor(R.color.gray_tachometer_background))

            findViewById<AppCompatImageButton>(R.id.graphImageButton)!!.background = ContextCompat.getDrawable(context, R.drawable.button_left_border_unselected)
            findViewById<AppCompatImageButton>(R.id.tachometerImageButton)!!.background = ContextCompat.getDrawable(context, R.drawable.button_right_border_selected)
        }

        if (showMarkers) {
            // When markers are shown, the button displays the crossed drawable, and the plain
            // marker drawable otherwise.
            findViewById<ImageButton>(R.id.markerImageButton)!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_maker_crossed))
        } else {
            findViewById<ImageButton>(R.id.markerImageButton)!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_marker))
        }
    }

    fun refreshContent() {
        if (isGraphViewSelected) {
            graphView.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the hidden view measured and laid out, so switching
            // changes only what is drawn.
            tachometerView.visibility = View.INVISIBLE
        } else {
            graphView.visibility = View.INVISIBLE
            tachometerView.visibility = View.VISIBLE
        }
    }
}
