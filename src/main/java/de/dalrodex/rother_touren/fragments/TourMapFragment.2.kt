/*
 * Shows one tour on a map: the route line with direction arrows, point-of-interest markers, an
 * altitude profile graph with stepping between points of interest, and tachometer values from the
 * recording. syncUI hands the tour ID from the arguments to TourViewModel, and tour data is passed
 * on to showData through processDataContainer. showData stores the tour and geometry, then draws
 * the route and markers and builds the helper list that links each route point to its running
 * distance and nearest point of interest, from which the graph is drawn. Two indices shared by the
 * graph code are showedIndex, moved by the left and right buttons, and currentLocationIndex, set
 * by location updates. The share menu writes a GPX file, offers it through a chooser and deletes
 * it when that activity returns.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.app.FragmentActivity
import android.support.v4.app.ShareCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jjoe64.graphview.GridLabelRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.PointsGraphSeries

import cz.jalmevel.BaseApp
import cz.jalmevel.util.Intents

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.components.TourViewModel
import de.dalrodex.rother_touren.experimental.TourMapContainer
import de.dalrodex.rother_touren.livedata.AppLiveData
import de.dalrodex.rother_touren.livedata.CommonLocation
import de.dalrodex.rother_touren.livedata.RecordedTour
import de.dalrodex.rother_touren.model.PoiShorten
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.Tour
import de.dalrodex.rother_touren.recording.gpx.Gpx
import de.dalrodex.rother_touren.recording.gpx.GpxPoi
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.utils.DownloadTourHelper
import de.dalrodex.rother_touren.utils.MenuUtils
import de.dalrodex.rother_touren.utils.MergeBitmap
import de.dalrodex.rother_touren.utils.TachoUtils
import de.dalrodex.rother_touren.views.GraphView
import de.dalrodex.rother_touren.views.IGraphDelegate
import de.dalrodex.rother_touren.views.ITopLayoutDelegate
import de.dalrodex.rother_touren.views.TopLayoutView

import java.io.File
import java.text.DecimalFormat
import java.util.Comparator

import org.taltevik.StorageHelper
import org.jetbrains.anko.alert
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.Polyline

class TourMapFragment : MapFragment(), ITopLayoutDelegate, IGraphDelegate {
    companion object {
        val BUNDLE_TOUR_ID: String = "de.dalrodex.rother_touren.BUNDLE_TOUR_ID"
        val BUNDLE_TOUR_NAME: String = "de.dalrodex.rother_touren.BUNDLE_TOUR_NAME"

        /**
         * Stores the ID and name in the arguments that syncUI reads later; the name becomes the
         * fragment title.
         */
        fun newInstance(guideId: Int, guideName: String) = TourMapFragment().apply {
            arguments = Bundle().apply {
                putInt(BUNDLE_TOUR_ID, guideId)
                putString(BUNDLE_TOUR_NAME, guideName)
            }
        }
    }

    override val hasOptionsMenu: Boolean get() = true

    override val topSliderContent = R.layout.layout_route_map_detail_top
    override val showRecording = true
    override val recordingColor = R.color.rotherRecording

    private lateinit var topLayoutView: TopLayoutView
    private lateinit var graphView: GraphView

    /**
     * Does nothing until showData has set tour and a non-empty routePoints, so recording updates
     * that arrive before the tour loads are dropped. onRecordingUpdateLast replays the latest one
     * after loading.
     */
    override fun refreshActualTacho(recTour: RecordedTour) {
        if (tour != null && ! routePoints.isEmpty()) {
            val tachometerView = this.tachometerView
            if (tachometerView != null) {
                TachoUtils.setTachoValues3(tachometerView, recTour, this.tour!!, this.routePoints)
            }
        }
    }

    /**
     * Uses the same guard as refreshActualTacho, but fills the three dialog tachometers instead of
     * the top one.
     */
    override fun refreshTachos(recTour: RecordedTour) {
        if (tour != null && ! routePoints.isEmpty()) {
            TachoUtils.setTachoValues3(dialogDistanceTacho, recTour, this.tour!!, this.routePoints)
            TachoUtils.setTachoValues3(dialogTimeTacho, recTour, this.tour!!, this.routePoints)
            TachoUtils.setTachoValues3(dialogSpeedTacho, recTour, this.tour!!, this.routePoints)
        }
    }

    /**
     * showData calls this right after routePoints is set, so the tachometers are filled from the
     * last recording once a route exists to compare against.
     */
    fun onRecordingUpdateLast() {
        val recTour = getLastRecTour()
        if (recTour != null) {
            onRecordingUpdate(recTour)
        }
    }

    /**
     * createHelperList makes one of these per route point, in route order. distance is the running
     * distance from the first point in meters, and poi is set only on the route point nearest to a
     * point of interest.
     */
    class GrapHelperObj {
        var point: Point? = null
        var distance: Float? = null
        var poi: PoiShorten? = null
    }

    var tour: Tour? = null
    var pois: ArrayList<PoiShorten> = ArrayList()
    var routePoints: List<Point> = ArrayList()
    /**
     * Same index as routePoints. currentLocationIndex points into this list.
     */
    var graphHelperObjList: ArrayList<GrapHelperObj> = ArrayList()
    /**
     * Only the helper entries that carry a poi, in route order. showedIndex points into this list.
     */
    var filteredGraphHelperObjList: ArrayList<GrapHelperObj> = ArrayList()
    var dataPoints: ArrayList<DataPoint> = ArrayList()
    var graphSeries: LineGraphSeries<DataPoint>? = null
    /**
     * isCloseEnough uses this threshold, in meters. It decides whether the first sorted point of
     * interest counts as the start.
     */
    val CLOSE_ENOUGH_METERS = 10

    /**
     * null means the general tour view. Otherwise it is an index into filteredGraphHelperObjList.
     */
    private var showedIndex: Int? = null

    override val defaultSlideDown = false

    override val defaultFollowMode = false

    override fun handleMenuItems(menu: Menu) {
        // The share dialog has a single item, so index 0 is the only case handled.
        shareMenuItem = MenuUtils.createMenuItem(menu, getString(R.string.menu_share), R.drawable.ic_share_white24dp, {
            activity?.alert {
                title = getString(R.string.share)
                items(listOf(getString(R.string.email_gpx))) { _, i ->
                    when (i) {
                        0 -> { sendGpxEmail() }
                    }
                }
                negativeButton(R.string.dialog_neutral) { it.cancel() }
            }?.show()
        })
        // tour is usually still null when the menu is created, which hides both items. showData
        // sets their visibility again once the tour arrives.
        shareMenuItem?.isVisible = (tour != null && tour!!.isCustom)

        downloadMapsMenuItem = MenuUtils.createMenuItem(menu, getString(R.string.download), R.drawable.ic_file_download_white_24dp, {
            activity?.run {
                DownloadTourHelper(this).downloadMapsOnly(routePoints)
            }
        })
        downloadMapsMenuItem?.isVisible = (tour != null && tour!!.isCustom)
    }

    /**
     * Builds a Gpx with one trek holding one segment of all route points, with y as latitude, x as
     * longitude and z as elevation, plus the points of interest as waypoints. It writes the file,
     * keeps its path in lastFile, and shares it through a FileProvider URI with request code 1001,
     * so onActivityResult can delete the file.
     */
    internal fun sendGpxEmail() {
        val gpx = Gpx()
        gpx.name = tour?.name ?: "Rother Recorded Tour"
        gpx.distance = tour?.distance?.toLong()
        gpx.duration = tour?.duration?.toLong()
        gpx.description = ""
        val t = Gpx.GpxTrek()
        val ts = Gpx.GpxTrekSegment()
        routePoints.forEach {
            ts.trekPoints.add(Gpx.GpxTrekPoint().apply { latitude = it.y; longitude = it.x; ele = it.z})
        }
        gpx.pois.clear()
        gpx.pois.addAll(pois.map { GpxPoi("").apply {
            latitude = it.point.y
            longitude = it.point.x
            name = it.name
        }})
        t.trekSegments.add(ts)
        gpx.treks.add(t)

        StorageHelper.init(activity, false)
        val gpxFile = Gpx.writeGpx(gpx)
        lastFile = gpxFile.absolutePath
        // The authority given here must match the one the FileProvider is registered under, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(getAppContext(), "de.dalrodex.rother_touren", gpxFile)

        val chooserIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("application/gpx+xml")
                .setChooserTitle(R.string.share_chooser_title)
                .addStream(uri)
                .setText(getString(R.string.share_email_text))
                .setSubject(gpx.name)
                .createChooserIntent()
        // The grant flags let the app picked in the chooser open the stream URI.
        chooserIntent.flags = chooserIntent.flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
        chooserIntent.flags = chooserIntent.flags or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        startActivityForResult(chooserIntent, 1001)
    }

    private var lastFile: String? = null

    /**
     * Request code 1001 comes from sendGpxEmail. The temporary GPX file is deleted whatever the
     * result code was, and any other request goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1001 -> {
                lastFile?.let { File(it).delete() }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    var shareMenuItem: MenuItem? = null
    var downloadMapsMenuItem: MenuItem? = null

    private fun sendDalrodexLinkEmail() {
        tour?.let {
            if (it.isUploaded || activity == null) {
                sendShareEmail(it.id, it.name)
            }
        }
    }

    fun sendShareEmail(tourId: Int, name: String) {
        startActivity(Intents.sendEmail("", name, "http://www.dalrodex.de/tour/$tourId?ref=rtd"))
    }

    /**
     * The graph must be prepared first because TopLayoutView is built from graphView.
     * tachometerView must be non-null at this point because of the !!.
     */
    override fun onTopContentAdded() {
        prepareGraphView()

        tachometerView = getAndPrepareTachoView()
        // Passing this as the delegate sends the graph's left, right and marker button callbacks
        // back to this fragment.
        topLayoutView = TopLayoutView(context, graphView, this.tachometerView!!, this)
        view!!.findViewById<LinearLayout>(R.id.topSliderLinearLayout).addView(topLayoutView)
    }

    /**
     * Hides the axis labels and sets the x bounds by hand, so drawGraph can fix the range from 0
     * to the route length. It offsets the min-altitude label by the renderer padding and registers
     * a location observer tied to this fragment's lifecycle.
     */
    fun prepareGraphView() {
        graphView = GraphView(context, this)
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).gridLabelRenderer.isVerticalLabelsVisible = false
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).gridLabelRenderer.isHorizontalLabelsVisible = false
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).viewport.setXAxisBoundsManual(true)
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).viewport.setScalable(true)
        val padding = graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).gridLabelRenderer.padding
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The label is shifted up into the graph's padding by the negative top margin. Its left
        // and right margins follow the padding, plus one and minus one pixel.
        lp.setMargins(padding + 1, -padding, padding - 1, 0)
        graphView.findViewById<TextView>(R.id.minAltitudeTextView).layoutParams = lp
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE


        // When the position is near the route, the nearest route point index is stored. The graph
        // is redrawn only when that index changes, not on every fix. Leaving the route clears the
        // index and redraws once.
        AppLiveData.locationLiveData.observe(this, object : Observer<CommonLocation> {
            override fun onChanged(commonLocation: CommonLocation?) {
                commonLocation?.let {
                    if (TachoUtils.isTourCloseEnough(commonLocation, routePoints)) {
                        val tmpClosestPointIndex = TachoUtils.getClosestPointIndex(commonLocation, routePoints)
                        // A negative index from getClosestPointIndex is ignored.
                        if (tmpClosestPointIndex > -1 && (currentLocationIndex == null || currentLocationIndex!! != tmpClosestPointIndex)) {
                            currentLocationIndex = tmpClosestPointIndex
                            refreshGraphView()
                        }
                    } else if (currentLocationIndex != null) {
                        currentLocationIndex = null
                        refreshGraphView()
                    }
                }
            }
        })
    }

    /**
     * Only Marker overlays are toggled (points of interest, start and end). The route Polyline and
     * the arrow ItemizedIconOverlay stay visible.
     */
    override fun onMarkerClick(topLayoutVive: TopLayoutView) {
        super.onMarkerClick(topLayoutVive)
        map.overlays.filter { it is Marker}.forEach {
            it.isEnabled = topLayoutVive.showMarkers
        }
        map.invalidate()
    }

    /**
     * Steps backwards through the points of interest. With three of them: null → 2 → 1 → 0 → null.
     * With none, size - 1 is -1, which falls below 0 and resets to null.
     */
    override fun onLeftButtonClick(graphView: GraphView) {
        super.onLeftButtonClick(graphView)
        if (showedIndex == null) showedIndex = filteredGraphHelperObjList.size - 1
        else showedIndex = showedIndex!! - 1
        if (showedIndex!! < 0) showedIndex = null
        refreshGraphView()
        zoomToLocation()
    }

    /**
     * Steps forwards: null → 0 → 1 → 2 → null with three points of interest. With none, 0 is
     * already at or past the size, so it stays null.
     */
    override fun onRightButtonClick(graphView: GraphView) {
        super.onRightButtonClick(graphView)
        if (showedIndex == null) showedIndex = 0
        else showedIndex = showedIndex!! + 1
        if (showedIndex!! >= filteredGraphHelperObjList.size) showedIndex = null
        refreshGraphView()
        zoomToLocation()
    }

    /**
     * In the general view it frames the bounding box of all points of interest. Otherwise it zooms
     * to the route point linked to the selected one, not to that point's own coordinates.
     */
    private fun zoomToLocation() {
        if (showedIndex == null) {
            val listOfPoints = ArrayList<GeoPoint>()
            pois.forEach { listOfPoints.add(GeoPoint(it.point.y, it.point.x)) }
            planZoom(getBoundingBox(listOfPoints))
        } else {
            val point = filteredGraphHelperObjList[showedIndex!!].point
            if (point != null) planZoom(GeoPoint(point.y, point.x))
        }
    }

    /**
     * The tour ID falls back to 0 when there are no arguments. Data that arrives while the
     * fragment is not added is ignored.
     */
    override fun syncUI(activity: FragmentActivity) {
        val viewModel = ViewModelProviders.of(this).get(TourViewModel::class.java)
        val tourId = arguments?.getInt(BUNDLE_TOUR_ID) ?: 0
        val tourName = arguments?.getString(BUNDLE_TOUR_NAME)
        title = tourName ?: ""
        viewModel.setTourId(tourId)
        viewModel.tourMap.observe(this, Observer { tmp ->
            if (isAdded()) processDataContainer(tmp, this::showData)
        })
    }

    /**
     * Removes every series, then adds back the profile line, a red dot at currentLocation and a
     * dot in the default color at position. currentLocation indexes graphHelperObjList, while
     * position indexes filteredGraphHelperObjList. Each dot is drawn at its running distance in
     * meters and its elevation z.
     */
    private fun drawGraph(position: Int? = null, currentLocation: Int? = null) {
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).removeAllSeries()
        if (graphSeries != null) {
            // The line is 3 dp thick, converted to pixels for this screen.
            graphSeries!!.thickness = DisplayUtils.dpToPx(context!!, 3.0f).toInt()

            // Rounds to whole meters, so a lowest value of 512.6 shows as "513 m".
            graphView.findViewById<TextView>(R.id.minAltitudeTextView).text = String.format("%.0f m", graphSeries!!.lowestValueY)
            graphView.findViewById<TextView>(R.id.maxAltitudeTextView).text = String.format("%.0f m", graphSeries!!.highestValueY)
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).viewport.setMinX(0.0)
            // The x range runs from 0 to the last running distance, so the whole route fits
            // without scrolling.
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).viewport.setMaxX(graphSeries!!.highestValueX)

            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).addSeries(graphSeries)
        }
        if (currentLocation != null){
            val pts = PointsGraphSeries<DataPoint>(arrayOf(
                    DataPoint(graphHelperObjList[currentLocation].distance!!.toDouble(), graphHelperObjList[currentLocation].point!!.z)
            ))
            pts.setSize(DisplayUtils.dpToPx(context!!, 7.0f))
            pts.color = ContextCompat.getColor(getAppContext(), R.color.rotherRed)
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).addSeries(pts)
        }

        if (position != null) {
            val pts = PointsGraphSeries<DataPoint>(arrayOf(
                    DataPoint(filteredGraphHelperObjList[position].distance!!.toDouble(), filteredGraphHelperObjList[position].point!!.z)
            ))
            pts.setSize(DisplayUtils.dpToPx(context!!, 7.0f))
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView).addSeries(pts)
        }

    }

    /**
     * Returns until createHelperList has built the list. In the general view it calls showGeneral.
     * Otherwise it shows the point's name and its distance along the route.
     */
    private fun refreshGraphView() {
        if (graphHelperObjList.isEmpty()) {
            return
        }

        if (showedIndex == null) {
            graphView.showGeneral()
        } else {
            var text = ""
            if (filteredGraphHelperObjList.get(showedIndex!!) != null) {
                val df = DecimalFormat("#0.#")
                // Meters are turned into kilometers with at most one decimal, so 2345 m gives
                // "2.3" and 800 m gives "0.8".
                text = "${getString(R.string.after)} ${df.format((filteredGraphHelperObjList.get(showedIndex!!).distance!!) / 1000)} km"
            }
            var marker = GraphView.MarekerType.NONE
            // The first entry gets RIGHT, the last gets LEFT and the others get NONE. A single
            // point of interest is index 0, so it gets RIGHT.
            if (showedIndex != null && showedIndex == 0) {
                marker = GraphView.MarekerType.RIGHT
            } else if (showedIndex != null && showedIndex == filteredGraphHelperObjList.lastIndex) {
                marker = GraphView.MarekerType.LEFT
            }
            graphView.showPOI(filteredGraphHelperObjList[showedIndex!!].poi!!.name, text, marker)
        }

        drawGraph(showedIndex, currentLocationIndex)
    }

    /**
     * Acts only when tour, pois and geometry are all present. routePoints is set before the
     * recording replay. drawRoute runs before drawPois because drawRoute removes the old markers
     * and adds the end marker. pois is stored before createHelperList, which matches points of
     * interest to route points.
     */
    fun showData(tmc: TourMapContainer) {
        if (tmc.tour != null && tmc.pois != null && tmc.geometry != null) {
            tour = tmc.tour
            routePoints = tmc.geometry!!

            onRecordingUpdateLast()

            shareMenuItem?.isVisible = tmc.tour!!.isCustom
            downloadMapsMenuItem?.isVisible = tmc.tour!!.isCustom

            if (tour != null && tour?.duration != null && tour?.distance != null) {
                graphView.setGeneralText(tour?.duration!!, tour?.distance!!)
            }
            drawRoute(tmc.geometry!!)
            graphView.refresh()
            drawPois(tmc.tour!!.id, (tmc.pois!!), tmc.geometry!!)
            pois = ArrayList(tmc.pois!!)
            // createHelperList runs its body only once, so a later call here redraws the map but
            // keeps the first helper list and graph series.
            createHelperList()
            refreshGraphView()
        }
    }

    /**
     * Runs only while routePoints is non-empty and both lists are still empty. For points 100 m
     * and 50 m apart, the running distances are 0, 100 and 150, and the data points are (0,z0),
     * (100,z1), (150,z2). Then every point of interest is matched to its nearest route point by a
     * linear scan.
     */
    fun createHelperList() {
        if (!routePoints.isEmpty() && dataPoints.isEmpty() && graphHelperObjList.isEmpty()) {
            dataPoints.clear()
            graphHelperObjList.clear()
            var distanceSum = 0F
            routePoints.forEachIndexed { index, point ->
                var dist = 0F
                if (index != 0) {
                    var results = FloatArray(3)
                    // distanceBetween takes latitude (y) before longitude (x). results[0] holds
                    // the distance in meters.
                    Location.distanceBetween(routePoints[index - 1].y, routePoints[index - 1].x, point.y, point.x, results)
                    dist = results[0]
                    distanceSum += dist
                }
                val graphHelperObj = GrapHelperObj()
                graphHelperObj.point = point
                graphHelperObj.distance = distanceSum
                graphHelperObjList.add(graphHelperObj)
                dataPoints.add(DataPoint(distanceSum.toDouble(), point.z))
            }

            var series1: LineGraphSeries<DataPoint> = LineGraphSeries(dataPoints.toTypedArray())
            series1.color = Color.BLACK
            series1.isDrawBackground = true
            series1.backgroundColor = ContextCompat.getColor(context!!, R.color.graph_gray)
            graphSeries = series1

            pois.forEach { poi ->
                var closestPoint: GrapHelperObj = graphHelperObjList[0]
                graphHelperObjList.forEach {
                    var results = FloatArray(3)
                    Location.distanceBetween(poi.point.y, poi.point.x, closestPoint.point!!.y, closestPoint.point!!.x, results)
                    val distanceToPrevious = results[0]
                    var results2 = FloatArray(3)
                    Location.distanceBetween(poi.point.y, poi.point.x, it.point!!.y, it.point!!.x, results2)
                    val distanceToCurrent = results2[0]
                    // With the strict comparison, a tie keeps the earlier route point. If two
                    // points of interest share the same nearest route point, the later one
                    // replaces the earlier, so that point appears once in the filtered list.
                    if (distanceToCurrent < distanceToPrevious) {
                        closestPoint = it
                    }
                }
                closestPoint.poi = poi
            }

            val fa = ArrayList<GrapHelperObj>()
            graphHelperObjList.forEach {
                if (it.poi != null) fa.add(it)
            }
            filteredGraphHelperObjList = fa
        }
    }

    /**
     * With no points of interest, only a red start marker is placed at the first route point.
     * Otherwise they are sorted by straight-line distance from the route start, not by position
     * along the route. The nearest one is red if it lies within CLOSE_ENOUGH_METERS of the start.
     * If not, a separate red start marker is added and that point stays green.
     */
    fun drawPois(tourId: Int, pois: List<PoiShorten>, points: List<Point>) {
        var poiList = pois
        if (pois.isEmpty()) {
            if (! points.isEmpty()) {
                addPoiMarker(GeoPoint(points[0].y, points[0].x), "Start", routeId = tourId, markerResId = R.drawable.ic_map_marker_red, typeResId = R.drawable.i0)
            }
        } else {
            Log.i("XXX", "pois: ${pois.size}")
            if (! points.isEmpty()) {
                poiList = pois.sortedWith(Comparator<PoiShorten> { a, b ->
                    val da = a.distanceTo(points[0].y, points[0].x)
                    val db = b.distanceTo(points[0].y, points[0].x)
                    da.compareTo(db)
                })
            }

            var i = 0
            poiList.forEach { poi ->
                var markerRes = R.drawable.ic_map_marker_green
                if (i == 0 && ! points.isEmpty()) {
                    if (isCloseEnough(poi.point.y, poi.point.x, points[0].y, points[0].x)) {
                        markerRes = R.drawable.ic_map_marker_red
                    } else {
                        addPoiMarker(GeoPoint(points[0].y, points[0].x), getString(R.string.start), routeId = tourId, markerResId = R.drawable.ic_map_marker_red, typeResId = R.drawable.i0)
                        markerRes = R.drawable.ic_map_marker_green
                    }
                }
                var typeRes = R.drawable.i0
                if (poi.category > 0) {
                    // Looks up a drawable named "i" plus the category, such as i3. getIdentifier
                    // returns 0 if no such drawable exists. A category of 0 or less uses i0.
                    typeRes = resources.getIdentifier("i${poi.category}", "drawable", context?.packageName)
                }
                addPoiMarker(GeoPoint(poi.point.y, poi.point.x), poi.name, poi.id, tourId, markerResId =  markerRes, typeResId = typeRes)
                i++
            }
        }
    }

    /**
     * Returns the distance in meters from this point of interest to the given latitude and
     * longitude. The "A" and "B" providers are only labels.
     */
    fun PoiShorten.distanceTo(latA: Double, lngA: Double): Float {
        val poiLocation = Location("A").apply { latitude = this@distanceTo.point.y; longitude = this@distanceTo.point.x }
        val rLocation = Location("B").apply { latitude = latA; longitude = lngA }
        val distance = poiLocation.distanceTo(rLocation)
        return distance
    }

    /**
     * The check is strict, so a distance of exactly 10 m does not count as close enough.
     */
    fun isCloseEnough(latA: Double, lngA: Double, latB: Double, lngB: Double): Boolean {
        val dw = android.location.Location("A").apply {
            latitude = latA
            longitude = lngA
        }
        val distance = dw.distanceTo(android.location.Location("B").apply {
            latitude = latB
            longitude = lngB
        })
        Log.i("XXX", "isCloseEnough = $distance")
        return distance < CLOSE_ENOUGH_METERS
    }

    /**
     * Merges the pin bitmap with the type icon; the last flag is true only for the finish flag. A
     * click opens the detail screen only when a poiId is given; start and end markers keep -1.
     * Returning true marks the click as handled by this listener. The bottom-center anchor puts
     * the pin tip on the location.
     */
    fun addPoiMarker(geoPoint: GeoPoint, title: String,
                     poiId: Long = -1, routeId: Int,
                     @DrawableRes markerResId: Int = R.drawable.ic_map_marker_green,
                     @DrawableRes typeResId: Int = R.drawable.ic_finish_flag,
                     position: Int? = null) {
        val endPointMarkerBitmap = MergeBitmap.mergeBitmap(context, markerResId, typeResId, typeResId == R.drawable.ic_finish_flag)
        val endPointMarker = Marker(map)
        endPointMarker.position = geoPoint
        endPointMarker.icon = BitmapDrawable(resources, endPointMarkerBitmap)
        endPointMarker.title = title
        endPointMarker.infoWindow
        endPointMarker.setOnMarkerClickListener { _, _ ->
            if (poiId != -1L) {
                navigationController?.navigateToPoiDetailFragment(routeId, poiId)
            }
            true
        }
        endPointMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        // The marker is tracked here so the next drawRoute can remove it from the map.
        poiMarkers.add(endPointMarker)

        if (position != null) {
            map.overlays.add(position, endPointMarker)
        } else {
            map.overlays.add(endPointMarker)
        }
    }

    /**
     * This overlay and the two fields below are the objects drawRoute removes before drawing
     * again, which keeps repeated calls from stacking overlays.
     */
    private var routeLine: Polyline? = null
    private var routeArrowOverlay: ItemizedIconOverlay<OverlayItem>? = null
    private val poiMarkers = ArrayList<Marker>()

    fun drawRoute(points: List<Point>) {
        if (points.isEmpty()) return
        val line = Polyline().apply {
            width = 8.5f
            color = ContextCompat.getColor(context!!, R.color.rotherRed)
        }
        val polylinePoints = ArrayList<GeoPoint>()

        val arr = FloatArray(points.size)
        var pointIndex = 0
        var counter = 0

        var markers = arrayListOf<OverlayItem>()
        points.forEach {
            polylinePoints.add(GeoPoint(it.y, it.x))
            // The first arrow appears at index 40. Because counter is reset to 0 and then
            // incremented, later arrows follow every 40 points (80, 120, …). Arrows are placed
            // only while 10 points remain from the current index, so points[pointIndex + 9]
            // exists.
            if (counter == 40 && pointIndex < points.size - 10) { // Add direction arrows over the path line
                counter = 0
                var averageLat = 0.0
                var averageLon = 0.0
                for (i in 0..9) {
                    averageLat += points[pointIndex + i].y
                    averageLon += points[pointIndex + i].x
                }
                averageLat /= 10
                averageLon /= 10

                // The arrow points from the current point toward the average of it and the next
                // nine points, which smooths out small zigzags.
                val coords = getArrowCoords(points[pointIndex].x, points[pointIndex].y, averageLon, averageLat)
                val bmapArrow = rotateArrow(coords[2].toFloat())
                val mark = OverlayItem("marker", "marker",
                        GeoPoint(points[pointIndex].y, points[pointIndex].x))
                val icon = BitmapDrawable(resources, bmapArrow)
                mark.marker = icon
                markers.add(mark)
            }
            counter ++
            pointIndex ++
        }

        // Both handlers return true so taps and long presses on arrows are taken as handled.
        val overlay: ItemizedIconOverlay<OverlayItem> = ItemizedIconOverlay<OverlayItem>(context, markers,
                object : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
                    override fun onItemSingleTapUp(index: Int, item: OverlayItem) : Boolean {
                        return true // We 'handled' this event. (no pop-up nowhere)
                    }
                    override fun onItemLongPress(index: Int, item: OverlayItem): Boolean {
                        return true
                    }

                })

        line.setPoints(polylinePoints)
        line.isGeodesic = true
        // The route, arrows and markers of a previous call are removed first. Inserting at 0 puts
        // the line below the arrows, and both sit below the markers added later.
        routeArrowOverlay?.let { map.overlays.remove(it) }
        routeLine?.let { map.overlays.remove(it) }
        map.overlays.removeAll(poiMarkers)
        poiMarkers.clear()
        routeArrowOverlay = overlay
        routeLine = line
        map.overlays.add(0, overlay)
        map.overlays.add(0, line)
        // Zooms to the whole route only when lastPosition is null.
        if (!polylinePoints.isEmpty() && lastPosition == null) {
            planZoom(getBoundingBox(polylinePoints))
        }

        try {
            // This end marker uses the default finish-flag type icon and no poiId, so tapping it
            // does not open a detail screen.
            addPoiMarker(GeoPoint(points.last().y, points.last().x), getString(R.string.title_endpoint),
                    routeId = tour?.id ?: 0, markerResId = R.drawable.ic_map_marker_red)
        } catch (ex: NoSuchElementException) {
        }
    }

    /**
     * Holds the route point index nearest to the current location, or null when the position is
     * not near the route.
     */
    private var currentLocationIndex: Int? = null

    /**
     * coords[0] and coords[1] hold point C in longitude and latitude. coords[2] holds the bearing
     * from the first point to the midpoint, in the range 0 to 360. drawRoute uses only coords[2].
     */
    fun getArrowCoords(point1Lng: Double, point1Lat: Double, point2Lng: Double, point2Lat: Double): DoubleArray {
        val coords = DoubleArray(3)
        val distance = Math.sqrt(Math.pow(point2Lng - point1Lng, 2.0) + Math.pow(point2Lat - point1Lat, 2.0))
        // Point C lies halfway between the two points
        val k = ((distance / 2)/distance)
        // k always works out to 0.5. When both points are the same, the distance is 0 and k
        // becomes NaN.
        val pointCX = (1-k) * point1Lng + (k) * point2Lng
        val pointCY = (1-k) * point1Lat + (k) * point2Lat

        val c = "Point C coordinates:\n" +
                "  x: " + pointCX + "\n" +
                "  y: " + pointCY
        println(c)

        //Get bearing to position directly in the middle between the two points
        var startPoint = Location (getString(R.string.starting_point))
        startPoint.setLatitude(point1Lat)
        startPoint.setLongitude(point1Lng)

        var middlePoint = Location(getString(R.string.ending_point))
        middlePoint.setLatitude((point1Lat + point2Lat)/ 2)
        middlePoint.setLongitude((point1Lng + point2Lng)/ 2)
        val bearing = startPoint.bearingTo(middlePoint);
        // bearingTo returns values from -180 to 180. Negative values get 360 added, so -90 becomes
        // 270.
        if (bearing >= 0 && bearing <= 180) {
            coords[2] = bearing.toDouble()
        } else {
            coords[2] = (bearing + 180 + 180).toDouble()
        }
        coords[0] = pointCX
        coords[1] = pointCY

        return coords
    }

    /**
     * Turns the direction vector into a bitmap and draws it onto a canvas 15 px wider and taller.
     * The canvas is rotated clockwise by the given degrees around the centre of the original
     * arrow.
     */
    private fun rotateArrow(degrees: Float): Bitmap {
        val bitmapArrow = MergeBitmap.vectorToBitmap(BaseApp.getContext(), R.drawable.ic_direction)!!
        var bmapArrow = Bitmap.createBitmap(bitmapArrow.width +15, bitmapArrow.height +15, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bmapArrow)
        val paint = Paint()
        canvas.rotate(degrees, (bitmapArrow.width / 2).toFloat(), (bitmapArrow.height / 2).toFloat())
        canvas.drawBitmap(bitmapArrow, 0f, 0f, paint)
        return bmapArrow
    }
}
