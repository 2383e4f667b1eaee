/*
 * Shows one tour on an osmdroid map together with an altitude profile, with stepping between its
 * points of interest. syncUI hands the tour id from the arguments to TourViewModel. For each
 * loaded container that has tour, POIs and geometry, showData stores the route, draws the line,
 * arrows and markers, and builds a helper list of route points with cumulative distance and
 * attached POIs. The left and right graph buttons move showedIndex through the POI-bearing
 * entries, while location updates set currentLocationIndex to the nearest route point; each redraw
 * marks both on the curve. The share menu writes the route as GPX, offers it through a chooser,
 * and deletes the file when the chooser returns.
 */
package de.dalrodex.library.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jjoe64.graphview.GridLabelRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.DataPointInterface
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.PointsGraphSeries
import cz.jalmevel.BaseApp
import cz.jalmevel.util.Intents
import de.dalrodex.library.R
import de.dalrodex.library.appContext
import de.dalrodex.library.components.TourViewModel
import de.dalrodex.library.experimental.TourMapContainer
import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.RecordedTour
import de.dalrodex.library.model.PoiShorten
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.Tour
import de.dalrodex.library.recording.gpx.Gpx
import de.dalrodex.library.recording.gpx.GpxPoi
import de.dalrodex.library.utils.DisplayUtils
import de.dalrodex.library.utils.DownloadTourHelper
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.MergeBitmap
import de.dalrodex.library.utils.TachoUtils
import de.dalrodex.library.views.GraphView
import de.dalrodex.library.views.IGraphDelegate
import de.dalrodex.library.views.ITopLayoutDelegate
import de.dalrodex.library.views.TopLayoutView
import java.io.File
import java.text.DecimalFormat
import java.util.NoSuchElementException
import kotlin.math.sqrt
import org.taltevik.StorageHelper
import org.jetbrains.anko.alert
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.Polyline

/**
 * Same value as the literal request code passed to startActivityForResult in sendGpxEmail and
 * checked in onActivityResult.
 */
const val REQUEST_CODE_SHARE = 1001


/**
 * Serves as the delegate for both the top slider's marker toggle and the graph's left and right
 * buttons. It owns the graph and map state that those callbacks update.
 */
class TourMapFragment : MapFragment(), ITopLayoutDelegate, IGraphDelegate {


    override val hasOptionsMenu: Boolean
        get() = true

    /**
     * Index into graphHelperObjList of the route point nearest the device, or null while the
     * device is not close enough to the route.
     */
    private var currentLocationIndex: Int? = null

    override var title: String? = null

    override val defaultFollowMode: Boolean
        get() = false
    override val defaultSlideDown: Boolean
        get() = false

    companion object {

        /**
         * Argument keys written by newInstance and read in syncUI; the setter is private, so only
         * the companion can change them.
         */
        var BUNDLE_TOUR_ID = "de.dalrodex.rother_touren.BUNDLE_TOUR_ID"
            private set
        var BUNDLE_TOUR_NAME = "de.dalrodex.rother_touren.BUNDLE_TOUR_NAME"
            private set

        fun newInstance(guideId: Int, guideName: String): TourMapFragment {
            val fragment = TourMapFragment()
            val args = Bundle()
            args.putInt(BUNDLE_TOUR_ID, guideId)
            args.putString(BUNDLE_TOUR_NAME, guideName)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var graphView: GraphView
    private lateinit var topLayoutView: TopLayoutView

    override val topSliderContent: Int
        get() = R.layout.layout_route_map_detail_top

    override val showRecording: Boolean
        get() = true

    override fun getRecordingColor(): Int =
        R.color.positionRecording

    /**
     * Replays the last recorded-tour update, if there was one. showData calls it after setting
     * routePoints so that the tachometers get values computed against the loaded route.
     */
    fun onRecordingUpdateLast() {
        val recTour = lastRecTour
        if (recTour != null)
            onRecordingUpdate(recTour)
    }

    /**
     * Both tacho refreshes do nothing until a tour and a non-empty route are loaded, because
     * TachoUtils is given both of them along with the recording.
     */
    override fun refreshActualTacho(recTour: RecordedTour) {
        if (tour != null && !routePoints.isEmpty())
            tachometerView?.let { TachoUtils.setTachoValues3(it, recTour, tour!!, routePoints) }
    }

    override fun refreshTachos(recTour: RecordedTour) {
        if (tour != null && !routePoints.isEmpty()) {
            TachoUtils.setTachoValues3(dialogDistanceTacho, recTour, tour!!, routePoints)
            TachoUtils.setTachoValues3(dialogTimeTacho, recTour, tour!!, routePoints)
            TachoUtils.setTachoValues3(dialogSpeedTacho, recTour, tour!!, routePoints)
        }
    }

    var tour: Tour? = null

    var shareMenuItem: MenuItem? = null
    var downloadMapsMenuItem: MenuItem? = null
    var graphSeries: LineGraphSeries<DataPoint>? = null

    /**
     * Both items start visible only for custom tours. The menu can be built before the tour loads,
     * so showData sets their visibility again once the tour is known.
     */
    override fun handleMenuItems(menu: Menu) {
        shareMenuItem = MenuUtils.createMenuItem(menu, getString(R.string.menu_share), R.drawable.ic_share_white24dp, {
            activity?.alert {
                title = getString(R.string.share)
                positiveButton(R.string.email_gpx) {
                    sendGpxEmail()
                }
                negativeButton(R.string.dialog_neutral) {
                    it.cancel()
                }
            }?.show()
        })
        shareMenuItem?.isVisible = tour?.isCustom == true
        downloadMapsMenuItem = MenuUtils.createMenuItem(menu, getString(R.string.download), R.drawable.ic_file_download_white_24dp, {
            activity?.let {
                val downloadHelper = DownloadTourHelper(it)
                downloadHelper.downloadMapsOnly(routePoints)
            }
        })
        downloadMapsMenuItem?.isVisible = tour?.isCustom == true
    }

    private var lastFile: String? = null
    /**
     * Builds a Gpx from the loaded route and POIs, writes it to a file and shares it through a
     * chooser. The path is kept in lastFile so onActivityResult can delete the file. The gpx@
     * label lets the nested apply blocks add the trek to the outer Gpx rather than to the trek or
     * segment.
     */
    internal fun sendGpxEmail() {
        val gpx = Gpx().apply gpx@{
            name = tour?.name ?: "Alpine Recorded Tour"
            distance = tour?.distance?.toLong()
            duration = tour?.duration?.toLong()
            description = ""

            Gpx.GpxTrek().apply {
                Gpx.GpxTrekSegment().apply {
                    // Route points keep longitude in x, latitude in y and elevation in z; the same
                    // mapping is used throughout this class.
                    for (point in routePoints) {
                        this.getTrekPoints().add(Gpx.GpxTrekPoint().apply {
                            longitude = point.x
                            latitude = point.y
                            ele = point.z
                        })
                    }
                }.let {
                    getTrekSegments().add(it)

                    // Here this is the GpxTrek, added once after its single segment is filled.
                    this@gpx.getTreks().add(this)
                }
            }
            // Cleared first so that the exported POIs are exactly the entries of the current pois
            // list.
            getPois().clear()
            getPois().addAll(this@TourMapFragment.pois.map { poiShorten ->
                GpxPoi("").apply {
                    latitude = poiShorten.point.y
                    longitude = poiShorten.point.x
                    name = poiShorten.name
                }
            })
        }

        StorageHelper.init(activity, false)

        val file = Gpx.writeGpx(gpx)
        lastFile = file.absolutePath
        // The authority passed is the app's package name, so the FileProvider serving this file
        // must be declared with that same authority, or getUriForFile throws.
        val fileUri = FileProvider.getUriForFile(appContext, appContext.packageName, file)

        // start intent
        ShareCompat.IntentBuilder.from(activity!!)
                .setType("application/gpx+xml")
                .setChooserTitle(R.string.share_chooser_title)
                .addStream(fileUri)
                .setText(getString(R.string.share_email_text))
                .setSubject(gpx!!.name)
                .createChooserIntent().apply {
                    // The grant flags let the app picked in the chooser open the content URI of
                    // the GPX file.
                    flags = flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    flags = flags or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                }.apply {
                    startActivityForResult(this, 1001)
                }

    }

    /**
     * Any result for request 1001 removes the last GPX file, whether sharing completed or was
     * cancelled. Other request codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1001) {
            lastFile?.let {
                val fFile = File(it)
                fFile.delete()
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }


    private fun sendDalrodexLinkEmail() {
        if (tour?.isUploaded == true || activity == null) {
            tour?.apply {
                sendShareEmail(id, name)
            }
        }
    }

    /**
     * Builds a web link containing the tour id and starts an email intent carrying the tour name
     * and that link.
     */
    fun sendShareEmail(tourId: Int, name: String) {
        val link = "http://www.dalrodex.de/tour/$tourId?ref=rtd"
        val emailIntent = Intents.sendEmail("", name, link)
        startActivity(emailIntent)
    }

    /**
     * The graph and the tachometer must exist before TopLayoutView is built from them; the view is
     * then appended to the top slider layout. The !! calls throw if the tachometer or the
     * fragment's view is missing.
     */
    override fun onTopContentAdded() {
        prepareGraphView()
        tachometerView = getAndPrepareTachoView()
        graphView?.let {
            topLayoutView = TopLayoutView(context, it, tachometerView!!, this)
            val topSliderLayout = view!!.findViewById<LinearLayout>(R.id.topSliderLinearLayout)!!
            topSliderLayout.apply {
                addView(topLayoutView)
            }
        }
    }

    /**
     * Configures the altitude chart with hidden labels, pinch scaling, no grid, and manual X
     * bounds so that drawGraph can set the range from 0 to total distance. It also starts
     * observing location, with this fragment as lifecycle owner.
     */
    fun prepareGraphView() {
        graphView = GraphView(context!!, this)

        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.gridLabelRenderer.isVerticalLabelsVisible = false
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.gridLabelRenderer.isHorizontalLabelsVisible = false
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.viewport.isXAxisBoundsManual = true
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.viewport.isScalable = true

        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.apply {
            val padding = gridLabelRenderer.padding

            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Aligns the minimum-altitude label with the chart's padding. With a padding of
                // 20, the margins are 21 left, -20 top (pulling the label up into the padding) and
                // 19 right.
                setMargins(padding + 1, -padding, padding - 1, 0)
            }
            graphView.findViewById<TextView>(R.id.minAltitudeTextView)!!.apply {
                layoutParams = params
            }
        }

        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE

        // live location
        AppLiveData.locationLiveData.observe(this, Observer { location ->
            location?.apply {
                // The graph is redrawn only when the nearest route index changes or when the user
                // leaves the route, not on every location fix; a negative index is ignored.
                if (TachoUtils.isTourCloseEnough(this, routePoints)) {
                    val closestPointId = TachoUtils.getClosestPointIndex(this, routePoints);
                    if (closestPointId > -1) {
                        if (currentLocationIndex == null || currentLocationIndex != closestPointId) {
                            currentLocationIndex = closestPointId
                            refreshGraphView()
                        }
                    }
                } else if (currentLocationIndex != null) {
                    currentLocationIndex = null
                    refreshGraphView()
                }
            }
        })
    }

    /**
     * Enables or disables every Marker overlay, POI and start/end markers alike, to match the top
     * layout's showMarkers flag. Route arrows are not Markers and stay as they are; invalidate
     * makes the map redraw.
     */
    override fun onMarkerClick(topLayoutVive: TopLayoutView) {
        super<ITopLayoutDelegate>.onMarkerClick(topLayoutVive)

        map.overlays.filter { it is Marker }.forEach { markerTemp -> markerTemp.isEnabled = topLayoutVive.showMarkers }
        map.invalidate()
    }

    /**
     * Steps backward through the POI entries, passing through null (the general view). With three
     * entries the sequence is null, 2, 1, 0, null; with no entries it stays null.
     */
    override fun onLeftButtonClick(graphView: GraphView) {
        super<IGraphDelegate>.onLeftButtonClick(graphView)

        if (showedIndex == null)
            showedIndex = filteredGraphHelperObjList.size - 1
        else showedIndex = showedIndex!!.minus(1)
        if (showedIndex!! < 0)
            showedIndex = null
        refreshGraphView()
        zoomToLocation()
    }

    /**
     * Mirror of the left button: with three entries the sequence is null, 0, 1, 2, null. An empty
     * list gives 0, which fails the size check and returns to null.
     */
    override fun onRightButtonClick(graphView: GraphView) {
        super<IGraphDelegate>.onRightButtonClick(graphView)
        if (showedIndex == null)
            showedIndex = 0
        else showedIndex = showedIndex!!.plus(1)
        if (showedIndex!! >= filteredGraphHelperObjList.size)
            showedIndex = null
        refreshGraphView()
        zoomToLocation()
    }

    /**
     * A null index frames the positions of all POIs. Otherwise the map zooms to the route point
     * the selected POI was attached to, not to the POI's own position.
     */
    private fun zoomToLocation() {
        val index = showedIndex
        if (index == null) {
            // zoom to all POIs
            val points = mutableListOf<GeoPoint>()
            for (poisShorten in pois) {
                points.add(GeoPoint(poisShorten.point.y, poisShorten.point.x))
            }
            getBoundingBox(points).apply { planZoom(this) }
        } else {
            filteredGraphHelperObjList[index].point?.apply {
                planZoom(GeoPoint(this.y, this.x))
            }
        }
    }


    /**
     * Redraws from scratch: it removes all series, then re-adds the altitude line with min/max
     * labels and an X range from 0 to total distance. Dots are added after the line, so they draw
     * on top. currentLocation indexes the full helper list and gets the red dot; position indexes
     * the filtered POI list and keeps the default colour.
     */
    private fun drawGraph(position: Int? = null, currentLocation: Int? = null) {
        graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.removeAllSeries()
        graphSeries?.apply {
            thickness = DisplayUtils.dpToPx(context!!, 3f).toInt()
            // %.0f rounds to whole metres, so 1234.6 is shown as 1235 m.
            graphView.findViewById<TextView>(R.id.minAltitudeTextView)!!.text = String.format("%.0f m", lowestValueY)
            graphView.findViewById<TextView>(R.id.maxAltitudeTextView)!!.text = String.format("%.0f m", highestValueY)
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.viewport.setMinX(0.0)
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.viewport.setMaxX(highestValueX)
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.addSeries(this)
        }
        currentLocation?.let {
            val distance = graphHelperObjList[it].distance!!.toDouble()
            val colorDot = PointsGraphSeries(arrayOf<DataPointInterface>(DataPoint(distance, graphHelperObjList[it].point!!.z))).apply {
                setSize(DisplayUtils.dpToPx(context!!, 7f))
                color = ContextCompat.getColor(appContext, R.color.rotherRed)
            }
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.addSeries(colorDot)
        }
        position?.let {
            val distance = filteredGraphHelperObjList[it].distance!!.toDouble()
            val colorDot = PointsGraphSeries(arrayOf<DataPointInterface>(DataPoint(distance, filteredGraphHelperObjList[it].point!!.z))).apply {
                setSize(DisplayUtils.dpToPx(context!!, 7f))
            }
            graphView.findViewById<com.jjoe64.graphview.GraphView>(R.id.altitudeGraphView)!!.addSeries(colorDot)
        }
    }

    /**
     * Does nothing until createHelperList has filled the list. A null showedIndex shows the
     * general summary. Otherwise the POI name, its distance along the route and a marker side are
     * shown, and then the graph is redrawn.
     */
    private fun refreshGraphView() {
        if (graphHelperObjList.isEmpty())
            return
        if (showedIndex == null)
            graphView.showGeneral()
        else {
            val text = if (null != filteredGraphHelperObjList[showedIndex!!]) {
                // Metres are divided by 1000 and formatted with at most one decimal, so 12345 m
                // reads as 12.3 km.
                val df = DecimalFormat("#0.#")
                "${getString(R.string.after)} ${df.format(filteredGraphHelperObjList[showedIndex!!].distance!! / 1000)} km"
            } else ""
            var position = GraphView.MarekerType.NONE
            // The first POI gets RIGHT and the last gets LEFT. With a single POI, index 0 matches
            // the first test, so RIGHT wins.
            if (showedIndex != null && showedIndex == 0)
                position = GraphView.MarekerType.RIGHT
            else if (showedIndex != null && showedIndex == filteredGraphHelperObjList.lastIndex)
                position = GraphView.MarekerType.LEFT
            graphView.showPOI(filteredGraphHelperObjList[showedIndex!!]?.poi!!.name, text, position)
        }
        drawGraph(showedIndex, currentLocationIndex)
    }

    /**
     * Missing arguments give tour id 0 and an empty title. Containers delivered while the fragment
     * is not added are dropped, so showData only runs on an attached fragment.
     */
    override fun syncUI(activity: FragmentActivity) {
        val tourModel = ViewModelProviders.of(this).get(TourViewModel::class.java)
        val tourId = arguments?.getInt(BUNDLE_TOUR_ID) ?: 0
        val tourName: String? = arguments?.getString(BUNDLE_TOUR_NAME) ?: ""
        title = tourName ?: ""
        tourModel.run {
            setTourId(tourId)
            tourMap.observe(this@TourMapFragment, Observer {  dataContainer ->
                if (isAdded)
                    processDataContainer(dataContainer) { tmc ->
                        showData(tmc)
                    }
            })
        }
    }
    /**
     * Acts only when tour, POIs and geometry are all present. routePoints is set before the tacho
     * replay and the helper-list build, which both read it. drawRoute runs before drawPois because
     * it removes earlier POI markers; pois is assigned before createHelperList, which attaches
     * those POIs to route points.
     */
    fun showData(tmc: TourMapContainer) {
        if (null != tmc.getTour() && null != tmc.getPois() && tmc.getGeometry() != null) {
            tour = tmc.getTour()
            routePoints = tmc.getGeometry()!!

            onRecordingUpdateLast()
            shareMenuItem?.isVisible = tmc.getTour()!!.isCustom
            downloadMapsMenuItem?.isVisible = tmc.getTour()!!.isCustom

            tour?.let {tour->
                // update general graph info
                graphView.setGeneralText(tour.duration, tour.distance)
            }
            drawRoute(tmc.getGeometry()!!)
            graphView.refresh()
            drawPois(tmc.getTour()!!.id, tmc.getPois()!!, tmc.getGeometry()!!)
            pois = ArrayList(tmc.getPois()!!)
            createHelperList()
            refreshGraphView()
        }

    }

    /**
     * Builds the lists only once: it returns when there is no route or the lists are already
     * filled, so later containers with new geometry leave the graph data unchanged.
     */
    fun createHelperList() {
        if (routePoints.isEmpty() || dataPoints.isNotEmpty() || graphHelperObjList.isNotEmpty())
            return

        dataPoints.clear()
        graphHelperObjList.clear()
        var sum = 0f
        for (i in routePoints!!.indices) {
            val point = routePoints!![i]
            // Cumulative distance in metres: for segments of 100 m and 50 m, the three points get
            // 0, 100 and 150. These become the profile's X values, with elevation as Y.
            if (i != 0) {
                val results = FloatArray(3)
                Location.distanceBetween(routePoints!![i - 1].y, routePoints!![i - 1].x,
                        point.y, point.x, results)
                sum += results[0]
            }
            val obj = GrapHelperObj()
            obj.point = point
            obj.distance = sum
            graphHelperObjList.add(obj)
            dataPoints.add(DataPoint(sum.toDouble(), point.z))
        }
        this@TourMapFragment.graphSeries = LineGraphSeries(dataPoints.toTypedArray())
        this@TourMapFragment.graphSeries!!.setColor(Color.BLACK)
        this@TourMapFragment.graphSeries!!.setDrawBackground(true)
        this@TourMapFragment.graphSeries!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.graph_gray))
        // attach each POI to the nearest route point
        for (poisShorten in pois) {
            // The list is non-empty here because routePoints is. A linear search over every route
            // point keeps the first nearest one on ties. If two POIs share the same nearest point,
            // the later one overwrites the earlier, and only the later one reaches the filtered
            // list.
            var minGraphObje = graphHelperObjList[0]
            for (grapHelperObj in graphHelperObjList) {
                val r1 = FloatArray(3)
                Location.distanceBetween(poisShorten.point.y, poisShorten.point.x,
                        minGraphObje.point!!.y, minGraphObje.point!!.x, r1)

                val r2 = FloatArray(3)
                Location.distanceBetween(poisShorten.point.y, poisShorten.point.x,
                        grapHelperObj.point!!.y, grapHelperObj.point!!.x, r2)

                if (r1[0] > r2[0]) {
                    minGraphObje = grapHelperObj
                }
            }
            minGraphObje!!.poi = poisShorten
        }
        // Filtered entries stay in route order, so left and right stepping follows the route from
        // start to end.
        filteredGraphHelperObjList = ArrayList<GrapHelperObj>(graphHelperObjList.filter { it.poi != null })
    }

    private var showedIndex: Int? = null
    var routePoints: List<Point> = ArrayList()
    var pois: ArrayList<PoiShorten> = ArrayList()
    var graphHelperObjList = ArrayList<GrapHelperObj>()
    var filteredGraphHelperObjList = ArrayList<GrapHelperObj>()
    /**
     * One route point, its cumulative distance in metres from the start and, if it was found
     * nearest to a POI, that POI.
     */
    class GrapHelperObj {
        var point: Point? = null
        var distance: Float? = null
        var poi: PoiShorten? = null
    }

    var dataPoints = ArrayList<DataPoint>()
    /**
     * Without POIs, a red Start marker goes on the first route point, and nothing is drawn for an
     * empty route. With POIs, they are sorted by distance from the route start. The nearest one is
     * drawn red if it lies within 10 m of the start; otherwise a separate red start marker is
     * added and it stays green, like all other POIs.
     */
    fun drawPois(tourId: Int, pois: List<PoiShorten>, points: List<Point>) {
        if (pois.isEmpty()) {
            if (points.isEmpty()) {

            } else
                addPoiMarker(GeoPoint(points.first().y, points.first().x), "Start", routeId = tourId, markerResId = R.drawable.ic_map_marker_red, typeResId = R.drawable.i0)
        } else {

            Log.i("XXX", "pois: ${pois.size}")
            var sortedPois = pois
            if (!points.isEmpty()) {
                sortedPois = pois.sortedBy { p -> distanceTo(p, points[0].y, points[0].x) }
            }
            sortedPois.apply {
                for (i in this.indices) {
                    val poi = this[i]

                    var redStarFlag = R.drawable.ic_map_marker_green
                    if (i == 0 && points.isNotEmpty()) {
                        if (isCloseEnough(poi.point.y, poi.point.x, points[0].y, points[0].x))
                            redStarFlag = R.drawable.ic_map_marker_red
                        else
                            addPoiMarker(GeoPoint(points.first().y, points.first().x), getString(R.string.start), routeId = tourId, markerResId = R.drawable.ic_map_marker_red, typeResId = R.drawable.i0)
                    }
                    // Type icons are looked up by name, so category 5 resolves the drawable i5;
                    // categories of 0 or below use i0. getIdentifier returns 0 when no drawable
                    // has that name.
                    var iResId = R.drawable.i0
                    if (poi.category > 0)
                        iResId = resources.getIdentifier("i${poi.category}", "drawable", context?.packageName)

                    addPoiMarker(GeoPoint(poi.point.y, poi.point.x), poi.name, poi.id, tourId,
                            markerResId = redStarFlag, typeResId = iResId)
                }
            }
        }
    }

    /**
     * Straight-line metres between the POI and the given point, used only as a sort key.
     */
    fun distanceTo(poi: PoiShorten, latA: Double, lngA: Double): Float {
        val locA = Location("A").apply {
            latitude = poi.point.y
            longitude = poi.point.x
        }
        val locB = Location("B").apply {
            latitude = latA
            longitude = lngA
        }
        return locA.distanceTo(locB)
    }

    /**
     * The comparison is strict: 9.9 m counts as close, exactly 10 m does not.
     */
    val CLOSE_ENOUGH_METERS = 10
    fun isCloseEnough(latA: Double, lngA: Double, latB: Double, lngB: Double): Boolean {
        val locA = Location("A").apply {
            latitude = latA
            longitude = lngA
        }
        val locB = Location("B").apply {
            latitude = latB
            longitude = lngB
        }
        val distance = locA.distanceTo(locB)
        Log.i("XXX", "isCloseEnough = $distance")
        return distance < CLOSE_ENOUGH_METERS
    }

    /**
     * Merges the marker background and the type icon into one bitmap and anchors it bottom-centre
     * so the pin tip sits on the location. A click opens the POI detail only for a real poiId;
     * markers that keep the -1 default just consume the click. Each marker is tracked in
     * poiMarkers so the next drawRoute removes it, and position inserts at that overlay index
     * instead of on top.
     */
    fun addPoiMarker(geoPoint: GeoPoint, title: String, poiId: Long = -1L, routeId: Int, markerResId: Int = R.drawable.ic_map_marker_green, typeResId: Int = R.drawable.ic_finish_flag, position: Int? = null) {

        val bitmapMerged = MergeBitmap.mergeBitmap(context, markerResId, typeResId, typeResId == R.drawable.ic_finish_flag)
        val poiOnMapMarker = Marker(map).apply {
            this.position = geoPoint
            icon = BitmapDrawable(resources, bitmapMerged)
            this.title = title
            infoWindow
            setOnMarkerClickListener { _, _ ->
                poiId.takeIf { it != -1L }?.let {
                    navigationController?.navigateToPoiDetailFragment(routeId, it)
                }
                true
            }
        }
        poiOnMapMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        poiMarkers.add(poiOnMapMarker)
        if (null != position)
            map.overlays.add(position, poiOnMapMarker)
        else
            map.overlays.add(poiOnMapMarker)
    }

    /**
     * Overlays from the last drawRoute call, kept so the next call can remove them before adding
     * new ones.
     */
    private var routeLine: Polyline? = null
    private var routeArrowOverlay: ItemizedIconOverlay<OverlayItem>? = null
    private val poiMarkers = ArrayList<Marker>()

    fun drawRoute(points: List<Point>) {
        if (points.isEmpty())
            return
        val line = Polyline().apply {
            width = 8.5f
            color = ContextCompat.getColor(context!!, R.color.redBottomPanelIcons)
        }
        val geoPoints = ArrayList<GeoPoint>()
        val collection = FloatArray(points.size)
        var count = 0;
        var overlayItems = ArrayList<OverlayItem>()
        for (i in points.indices) {
            val p = GeoPoint(points[i].y, points[i].x)
            geoPoints.add(p)
            // direction arrow every 40 points, pointing towards the average of the next 10 points
            if (count == 40 && i < points.size - 10) {
                var sumX = 0.0
                var sumY = 0.0
                // sumX accumulates latitudes (y) and sumY longitudes (x). The averages are passed
                // back in longitude, latitude order, and only the bearing element [2] is used.
                for (y in 0..9) {
                    sumX += points[i + y].y
                    sumY += points[i + y].x
                }

                val bitmap = rotateArrow(getArrowCoords(points[i].x, points[i].y, sumY / 10, sumX / 10)[2].toFloat())

                OverlayItem("marker", "marker", GeoPoint(points[i].y, points[i].x)).apply {
                    setMarker(BitmapDrawable(resources, bitmap))
                }.apply { overlayItems.add(this) }
                count = 0

            }
            count++
        }
        // Both gesture callbacks return true, so taps on arrows are consumed and not passed to
        // overlays below.
        val anotherItemizedIconOverlay = ItemizedIconOverlay(context, overlayItems,
                object : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
                    override fun onItemSingleTapUp(index: Int, item: OverlayItem): Boolean {
                        return true
                    }

                    override fun onItemLongPress(index: Int, item: OverlayItem): Boolean {
                        return true
                    }
                })

        line.setPoints(geoPoints)
        line.isGeodesic = true

        // The route, arrows and markers drawn by a previous call are removed first, so repeated
        // calls replace the route layers. Inserting both at index 0 puts the line below the arrows
        // and both below markers added later.
        routeArrowOverlay?.let { map.overlays.remove(it) }
        routeLine?.let { map.overlays.remove(it) }
        map.overlays.removeAll(poiMarkers)
        poiMarkers.clear()
        routeArrowOverlay = anotherItemizedIconOverlay
        routeLine = line
        map.overlays.add(0, anotherItemizedIconOverlay)
        map.overlays.add(0, line)
        // create bounding box - only for first time
        if (!geoPoints.isEmpty() && null == lastPosition) {
            // lastPosition is still null here, so the framing is applied only at that point.
            val box = getBoundingBox(geoPoints)
            planZoom(box)
        }
        try {
            val lastPoint = GeoPoint(points.last().y, points.last().x)
            // The end marker uses the red background, the default finish-flag icon and no poiId,
            // so clicking it does not navigate; it is tracked in poiMarkers like every other
            // marker.
            addPoiMarker(lastPoint, getString(R.string.title_endpoint), routeId = tour?.id ?: 0, markerResId = R.drawable.ic_map_marker_red)
        } catch (ex: NoSuchElementException) {
        }
    }

    /**
     * Returns [midpoint longitude, midpoint latitude, bearing]. For any two distinct points
     * AC_part is AB_length / 2 / AB_length = 0.5, so C is the midpoint. The bearing from A toward
     * the midpoint is moved from bearingTo's -180..180 range into 0..360, so -90 becomes 270.
     */
    fun getArrowCoords(point1Lng: Double, point1Lat: Double, point2Lng: Double, point2Lat: Double): DoubleArray {
        // вычисляем координаты точки C
        val AB_length = sqrt(Math.pow(point2Lng - point1Lng, 2.0) + Math.pow(point2Lat - point1Lat, 2.0))
        val AC_part = AB_length / 2 / AB_length // это параметр t в параметрическом уравнении определяющем положение точки C  на отрезке AB
        val px = (1 - AC_part) * point1Lng + AC_part * point2Lng
        val py = (1 - AC_part) * point1Lat + AC_part * point2Lat
        println("Point C coordinates:\n  x: $px\n  y: $py")

        // определяем направление AC
        val rotation = DoubleArray(3)
        val locationA = Location(getString(R.string.starting_point))
        locationA.latitude = point1Lat
        locationA.longitude = point1Lng
        val locationB = Location(getString(R.string.ending_point))
        locationB.latitude = (point1Lat + point2Lat) / 2
        locationB.longitude = (point1Lng + point2Lng) / 2
        val rot = locationA.bearingTo(locationB)
        if (rot >= 0 && rot <= 180)
            rotation[2] = rot.toDouble()
        else
            rotation[2] = (rot + 180 * 2).toDouble()
        rotation[0] = px
        rotation[1] = py
        return rotation
    }

    /**
     * Draws the direction icon onto a canvas 15 px wider and taller, rotated clockwise by degrees
     * about the icon's centre; a bearing of 90 turns the arrow a quarter turn clockwise.
     */
    private fun rotateArrow(degrees: Float): Bitmap {
        val bitmap = MergeBitmap.vectorToBitmap(BaseApp.getContext(), R.drawable.ic_direction)!!
        val bmpWidth = bitmap.width + 15
        val bmpHeight = bitmap.height + 15
        val resultBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(resultBitmap)
        val paint = Paint()

        canvas.rotate(degrees, (bitmap.width / 2).toFloat(), (bitmap.height / 2).toFloat())
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return resultBitmap
    }

}
