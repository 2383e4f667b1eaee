/*
 * Shows a header that switches between a general distance and duration line and a
 * point-of-interest panel with a title, a description and a marker image. Each setter stores its
 * values in the fields and then calls refresh, which picks the visible panel from showGeneral and
 * copies the stored text into the inflated views. The left and right buttons hand this view to the
 * delegate.
 */
package de.dalrodex.rother_touren.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.utils.DateTimeUtil
import de.dalrodex.rother_touren.utils.getMyDrawable

import kotlinx.android.synthetic.main.layout_graph.view.*

import java.text.DecimalFormat

class GraphView(context: Context?, val delegate: IGraphDelegate) : LinearLayout(context) {

    /**
     * Picks the drawable in refreshMarker, which runs only while the POI panel is shown.
     */
    var markerType = MarekerType.NONE
    /**
     * Starts true, so a new view shows the empty general line until setGeneralText or showPOI is
     * called.
     */
    var showGeneral = true
    var generalText : String = ""
    var title : String = ""
    var description : String = ""

    enum class MarekerType {
        RIGHT, LEFT, NONE
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_graph, this, true)
        // This runs after inflation because the listeners and texts belong to views from
        // layout_graph.
        this.prepare()
        refresh()
    }


    fun prepare() {

        graphLeftImageButton.setOnClickListener {
            delegate?.onLeftButtonClick(this)
        }

        graphRightImageButton.setOnClickListener {
            delegate?.onRightButtonClick(this)
        }

    }

    /**
     * Distance is divided by 1000 before formatting, so 12345.0 becomes "12.3 km" followed by the
     * formatted duration and " h".
     */
    fun setGeneralText(duration: Int, distance: Double){
        showGeneral = true

        val dur = DateTimeUtil.formatSec(duration)

        // The "#0.#" pattern drops a trailing zero, so 5000.0 is shown as "5 km".
        generalText = DecimalFormat("#0.#").format((distance / 1000).toFloat()) + " km " + dur + " h"

        refresh()
    }

    /**
     * This leaves generalText, title and description unchanged.
     */
    fun showGeneral(){
        showGeneral = true

        refresh()
    }

    fun showPOI(title : String, description : String, markerType: MarekerType){

        showGeneral = false

        this.title = title
        this.description = description

        this.markerType = markerType

        refresh()
    }

    fun refresh(){

        if(showGeneral == true){

            graphPoiRelativeLayout.visibility = View.INVISIBLE

            generalTitleTextView.visibility = View.VISIBLE

            generalTitleTextView.text = generalText

        } else{

            generalTitleTextView.visibility = View.INVISIBLE

            graphPoiRelativeLayout.visibility = View.VISIBLE

            refreshMarker()
        }

        // Title and description are written in both modes, so the hidden POI panel keeps the last
        // POI text.
        graphTitleTextView.text = title
        graphDescriptionTextView.text = description
    }

    fun refreshMarker(){
        when (markerType){
            // Unselected marker
            GraphView.MarekerType.NONE -> {graphMarkerImageButton.setImageDrawable(context.getMyDrawable(R.drawable.marker_location_unselected))}
            GraphView.MarekerType.RIGHT -> {graphMarkerImageButton.setImageDrawable(context.getMyDrawable(R.drawable.marker_location_right))}
            GraphView.MarekerType.LEFT -> {graphMarkerImageButton.setImageDrawable(context.getMyDrawable(R.drawable.marker_location_left))}
        }
    }

}
