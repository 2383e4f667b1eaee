/*
 * Shows an osmdroid map with a stored tile source, a location overlay whose follow mode the user
 * can cycle (one mode adds a compass), an optional collapsible top panel and a bottom panel that
 * starts, pauses and saves recordings and adds camera photos to them. Recording data reaches the
 * map only through AppLiveData.recordingLiveData: each value goes to onRecordingUpdate and
 * drawOnUpdate, which redraw the path polyline and add photo markers. drawnPoiIds keeps each POI
 * to one marker until resetRecordedPath clears it. The map comes from onCreateView, and
 * onViewCreated must then prepare the map before the location overlay. Every findViewById call
 * needs the view to exist.
 */
package de.dalrodex.library.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.SensorEvent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage

import cz.jalmevel.BaseApp
import cz.jalmevel.util.Toasts

import de.dalrodex.library.CustomTileSource
import de.dalrodex.library.EternalMyLocationNewOverlay
import de.dalrodex.library.FollowMode
import de.dalrodex.library.R
import de.dalrodex.library.appContext
import de.dalrodex.library.experimental.IRefreshable
import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.ConnectionInfo
import de.dalrodex.library.livedata.Logger
import de.dalrodex.library.livedata.RecordedTour
import de.dalrodex.library.recording.Listeners
import de.dalrodex.library.recording.RecordedTrack
import de.dalrodex.library.recording.RecordingFileHelper
import de.dalrodex.library.recording.RecordingManager
import de.dalrodex.library.recording.gpx.Gpx
import de.dalrodex.library.utils.TourTextFormatter

import java.io.File
import java.util.Date

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.jetbrains.anko.alert
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.dimen
import org.osmdroid.api.IGeoPoint
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.compass.CompassOverlay
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Subclasses shape it through showRecording, defaultFollowMode, defaultSlideDown,
 * topSliderContent, getRecordingColor and the open hooks. The two recording listener callbacks
 * have empty bodies, so every redraw comes from the LiveData observer.
 */
open class BaseMapFragment : BaseFragment(), Listeners.RecordingStateListener, Listeners.RecordingLocationChangeListener, EasyPermissions.PermissionCallbacks {

    /**
     * Nothing in this class calls this hook.
     */
    protected open fun prepareCustomExpandableTopView() {}

    /**
     * When false, onViewCreated skips prepareRecording, so the bottom panel stays hidden and
     * neither image picker is built there.
     */
    protected open val showRecording = true;

    /**
     * Read only when the location overlay is first built. True turns on following at zoom 15, and
     * the first map touch cancels it. False sets followMode to NONE.
     */
    protected open val defaultFollowMode = false
    /**
     * Used only when top content exists and sliderUp is false. In that case the panel collapses by
     * itself after layout.
     */
    protected open val defaultSlideDown = true
    /**
     * Built again in each onCreateView. It is lateinit, so any method that touches it before then
     * throws.
     */
    lateinit var map: MapView

    /**
     * Saved in onPause and reused by prepareMap when the view is rebuilt. Null gives zoom 3.0.
     */
    var lastZoom: Double? = null
    /**
     * Saved in onPause. Null makes prepareMap use the fixed default center.
     */
    var lastPosition: IGeoPoint? = null
    /**
     * -1 marks "not started". recordClick sets it on the first start only and never clears it.
     */
    var startedTime: Long = -1
    var myLocPrepareCalledAtLeastOne = false
    /**
     * True means the top panel is slid up so only its handle shows. makeSlide flips it only when
     * its animation ends.
     */
    var sliderUp = false
    /**
     * While this stays false, every recording update draws the photo markers. Nothing shown here
     * sets it to true.
     */
    var poisDrawFirstTime = false
    /** Poi ids that already have a photo marker on the current map, so each gets only one. */
    private val drawnPoiIds = HashSet<Long>()
    /**
     * Set once the user taps the handle. After that, planSlide no longer collapses the panel by
     * itself.
     */
    var sliderManuallyShowed = false

    /**
     * Layout resource inflated into the top panel. Null leaves the panel as the layout defines it,
     * and planSlide does nothing.
     */
    protected open val topSliderContent: Int? = null

    override val orientation: Int
        get() = 1

    /**
     * Color resource for the recorded path's stroke, read each time drawRecordedPath runs.
     */
    protected open fun getRecordingColor(): Int {
        return R.color.positionRecording
    }

    /**
     * Starts as FOLLOW_CANCELABLE. prepareMyLocation changes it to NONE when defaultFollowMode is
     * false.
     */
    var followMode = FollowMode.FOLLOW_CANCELABLE
    /**
     * Detached and set to null in every onViewCreated, so each new MapView gets its own overlay.
     */
    var myLocationoverlay: EternalMyLocationNewOverlay? = null
    /**
     * Set from each recording update. getDialogMessage shows null as 0.
     */
    var recordedDistance: Double? = null
    var recordedDuration: Int? = null
    var lastLocationRecordingService: Location? = null
    var recordedTrack: RecordedTrack? = null
    /**
     * Replaced with a new Polyline on each update. It is always inserted at overlay index 0, so it
     * draws beneath markers and the location overlay.
     */
    var recordedPath = Polyline()
    /**
     * The osmdroid configuration is loaded from the default preferences before the MapView is
     * built, so the map picks up the stored settings. The map is inserted at child index 0 of the
     * sopl frame so that frame's other children draw over it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Configuration.getInstance().load(activity, PreferenceManager.getDefaultSharedPreferences(activity))
        Logger.logDebug("BaseMapFragmen: onCreateView")

        map = MapView(inflater.context)
        map.tileProvider.tileCache.setStressedMemory(true)

        val v = inflater.inflate(R.layout.fragment_map, container, false)
        v.findViewById<FrameLayout>(R.id.sopl)!!.addView(map, 0)

        return v
    }

    /**
     * The order matters. sliderUp must be restored before prepareTopContent, which uses it to
     * choose between the collapsed margin and an automatic slide. imagePath must be restored
     * before prepareRecording, which hands it to the camera picker.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.logDebug("BaseMapFragmen: onViewCreated")
        savedInstanceState?.let { sliderUp = it.getBoolean("de.rother.sliderUp") }
        // The MapView is new, so no markers are on it. Clearing the ids lets the next recording
        // value draw them all again.
        drawnPoiIds.clear()

        prepareMap()
        // Detaches the overlay from the previous MapView. Setting it to null makes
        // prepareMyLocation build a fresh one for the new map.
        myLocationoverlay?.onDetach(map)
        myLocationoverlay = null
        prepareMyLocation(map)
        resetAllIcons()
        topSliderContent?.let {
            prepareTopContent(it)
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("cameraImagePath")) {
                imagePath = savedInstanceState.getString("cameraImagePath")
            }
        }

        if (showRecording) prepareRecording()
        // Tied to the view's lifecycle, so the observer ends with the view. LiveData delivers its
        // current value on start, which redraws a recording that is already running.
        AppLiveData.recordingLiveData.observe(viewLifecycleOwner, Observer { t ->
            if (t != null) {
                Logger.logDebug("LiveData changed: $t")
                onRecordingUpdate(t)
            }
        })
    }

    /**
     * Open so subclasses can add their own handling. The default only draws.
     */
    open fun onRecordingUpdate(recTour: RecordedTour) {
        drawOnUpdate(recTour)
    }

    /**
     * When the update has no points, the last known location keeps its previous value. The elapsed
     * seconds are truncated to Int. The whole path is redrawn each time. Photo markers are
     * requested on every update, and addPoiPhotoMarker drops ids it has already drawn.
     */
    fun drawOnUpdate(recTour: RecordedTour) {
        if (recTour.points.isNotEmpty()) lastLocationRecordingService = recTour.points.last()

        recordedDuration = recTour.timeElapsedSec.toInt()
        recordedDistance = recTour.distanceSoFarM
        drawRecordedPath(recTour)
        if (!poisDrawFirstTime) {
            drawRecordedPois(recTour.pois)
        }
    }

    /**
     * Entries with a null location are logged and skipped, and each such entry logs all values
     * joined by "|". Every other entry becomes a marker titled "Foto", which resetRecordedPath
     * later finds by that title.
     */
    fun drawRecordedPois(pois: Map<Long, Location?>) {
        for ((k, v) in pois) {
            if (v == null) {
                Logger.logCrashlytics("Crash drawRecordedPois: ${pois.values.joinToString("|")}")
                continue;
            }
            addPoiPhotoMarker(GeoPoint(v.latitude, v.longitude), "Foto", k)

        }
    }

    /**
     * Restores the saved zoom and center, or falls back to defaults. Zoom runs from 0 to 18, with
     * the same cap set on the map. Built-in zoom buttons are off and pinch zoom is on.
     */
    private fun prepareMap() {
        if (lastZoom != null) map.controller.setZoom(lastZoom!!)
        else map.controller.setZoom(3.0)
        Logger.logDebug("map.controller.setCenter(GeoPoint(51.506935, 4.897298))")
        if (lastPosition != null) map.controller.setCenter(lastPosition)
        else map.controller.setCenter(GeoPoint(51.506935, 9.000000))

        // Tile size scales with screen density: density 2.0 gives 256 × 2.0 = 512 px tiles, and
        // 3.0 gives 768 px.
        var customTileSource = XYTileSource(
                "kmt",
                0,
                18,
                (256 * (activity?.resources?.displayMetrics?.density ?: 0f)).toInt(),
                ".png",
                CustomTileSource.tileUrl())

        map.setTileSource(customTileSource);
        map.setMaxZoomLevel(18.0);
        map.setBuiltInZoomControls(false);
        map.setMultiTouchControls(true);
        map.setEnabled(true);
    }

    /**
     * Acts only if an overlay already exists. It replaces that overlay with a fresh one that has
     * location turned on. Follow mode and the touch listener are not set on the new one.
     */
    private fun refreshMyLocation(map: MapView) {
        if (myLocationoverlay != null) {
            map.overlays.remove(myLocationoverlay)
            myLocationoverlay = EternalMyLocationNewOverlay(map)
            myLocationoverlay!!.enableMyLocation()
            myLocationoverlay!!.setEnableAutoStop(false)
            map.overlays.add(myLocationoverlay)
        }
    }

    /**
     * Builds and sets up the overlay only when none exists. The provider check and the
     * remove-then-add run on every call, so the overlay appears in the list once and ends up last,
     * drawing above earlier overlays.
     */
    private fun prepareMyLocation(map: MapView) {
        myLocPrepareCalledAtLeastOne = true
        if (myLocationoverlay == null) {
            myLocationoverlay = EternalMyLocationNewOverlay(map)
            myLocationoverlay!!.enableMyLocation()
            myLocationoverlay!!.setEnableAutoStop(false)

            if (defaultFollowMode) {
                // Any touch on the map cancels following
                myLocationoverlay?.motionEventListener = { _, _ ->
                    changeFollowMode(FollowMode.NONE)
                }
                myLocationoverlay?.enableFollowLocation()
                map.controller.setZoom(15.0)
            } else {
                followMode = FollowMode.NONE
                myLocationoverlay?.disableFollowLocation()
            }
        }

        if (myLocationoverlay?.myLocationProvider == null) myLocationoverlay?.setProvider()
        map.overlays.remove(myLocationoverlay)
        map.overlays.add(myLocationoverlay)

        map.invalidate()
    }


    /**
     * Makes the panel visible and fills it with the given layout. It then either restores the
     * collapsed state or plans the automatic slide. Finally it wires swipes on the panel and taps
     * on its handle.
     */
    private fun prepareTopContent(topSliderContent: Int) {
        requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!.visibility = View.VISIBLE
        val v = layoutInflater.inflate(topSliderContent, null)

        addViewToExpandableTopView(v)
        onTopContentAdded()

        // A negative top margin of the panel height minus the handle hides all but the handle, as
        // makeSlide leaves it. The margin is set after the first layout, once the heights are known.
        if (sliderUp) {
            val panel = requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!
            // The listener removes itself first, so the margin is set on one layout pass only.
            panel.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    panel.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    (panel.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                            0,
                            -(panel.height - panel.findViewById<AppCompatImageView>(R.id.image_infopanel)!!.height),
                            0, 0);
                    // Assigning the params back makes the view apply the new margin.
                    panel.layoutParams = panel.layoutParams
                }
            })
        } else if (defaultSlideDown) {
            planSlide()
        }
        // Swipes on the panel go to ShowHidePanelGestureDetector. The listener returns whatever
        // the detector returns.
        val gestureDetector = GestureDetector(context, ShowHidePanelGestureDetector())
        val gestureListener = View.OnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
        }
        requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!.setOnTouchListener(gestureListener)

        // Tapping the handle toggles the panel whichever state it is in, and stops any later
        // automatic collapse.
        requireView().findViewById<AppCompatImageView>(R.id.image_infopanel)!!.setOnClickListener {
            sliderManuallyShowed = true
            makeSlide()
        }
    }

    /**
     * Shows the bottom panel. The left button cycles follow mode. The middle button checks
     * permissions and then starts, pauses or saves. The right button opens the camera only while a
     * recording is in progress, otherwise it shows a toast.
     */
    private fun prepareRecording() {
        requireView().findViewById<LinearLayout>(R.id.bottomPanel)!!.visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.btnLeft)!!.setOnClickListener {
            changeFollowMode()
        }

        requireView().findViewById<AppCompatImageView>(R.id.btnMid)!!.setOnClickListener {
            onMidButtonClicked()
        }

        // Built without a callback. pickImage sets the callback before each use.
        imagePicker = ImagePicker(this)


        imagePickerCamera = CameraImagePicker(this)
        imagePickerCamera!!.setImagePickerCallback(imagePickerCameraCallback)
        // A path saved before the fragment was recreated is handed back to the camera picker, so a
        // photo taken in the meantime can still be delivered.
        imagePath?.let { imagePickerCamera?.reinitialize(it) }

        requireView().findViewById<AppCompatImageView>(R.id.btnRight)!!.setOnClickListener {
            if (RecordingManager.isRecordingInProgress()) {
                pickImageCamera()
            } else Toasts.showShortToast(getString(R.string.you_must_record))
        }
        resetAllIcons()

    }

    private var imagePickerCamera: CameraImagePicker? = null
    private var imagePicker: ImagePicker? = null
    /**
     * Returned by the camera picker when it opens. It is saved in the bundle under
     * "cameraImagePath" and restored in onViewCreated.
     */
    var imagePath: String? = null

    /**
     * Request code 1234 in requestPermissions matches 1234 here, so a grant calls this method
     * again on its own.
     */
    @AfterPermissionGranted(1234)
    fun onMidButtonClicked() {
        // On API 29 and above, background location is requested as well. Below that, fine location
        // and storage are enough.
        val perms = if (Build.VERSION.SDK_INT >= 29) arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            recordClick()
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_background_location),
                    1234,
                    *perms)
        }
    }

    /**
     * Empty on purpose, because a full grant of code 1234 reaches onMidButtonClicked through the
     * annotation.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Acts only when background location is among the denied permissions and some permission is
     * permanently denied. In that case it offers the app settings screen. Every other denial
     * passes silently.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (perms.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                AppSettingsDialog.Builder(this)
                        .setTitle(getString(R.string.rationale_permadeny_background_location_title))
                        .setRationale(getString(R.string.rationale_permadeny_background_location_msg))
                        .build()
                        .show()
            }
        }
    }

    /**
     * Builds the text as the recording label, the duration with " h", then the distance with "
     * km". Null values are formatted as 0.
     */
    fun getDialogMessage(): String {
        return getString(R.string.current_reconrding) + " " + TourTextFormatter.getDuration(recordedDuration
                ?: 0) + " h " +
                TourTextFormatter.getDistance(recordedDistance ?: 0.0) + " km"
    }

    /**
     * The argument means "currently paused": true resumes and false pauses. recordClick passes
     * RecordingManager.isRecordingInPause(). Both icon sets are refreshed afterwards.
     */
    fun pauseOrContinueRecordingAndHandleIcons(paused: Boolean) {
        if (!paused) {
            RecordingManager.pauseRecording(BaseApp.getContext())
        } else {
            RecordingManager.resumeRecording(BaseApp.getContext())
        }
        resetMidButtonIcon()
        resetMyLocationIcons()
    }

    /**
     * The typed name goes to stopRecordingAndSave unchanged, even when empty. Cancel does nothing,
     * and the recording keeps running.
     */
    internal fun showStopDialog() {
        val editText = EditText(activity)
        editText.hint = getString(R.string.write_tour_name)
        activity?.alert {
            customView = editText
            message = getDialogMessage()
            positiveButton(R.string.ok_lets_go) { dialog ->
                stopRecordingAndSave(editText.text.toString())
            }
            negativeButton(R.string.cancel) {

            }
        }?.show()
    }

    /**
     * Reads the recording file first and adds up the points in every segment. For example, one
     * segment with a single point gives 1, which is below 2: an alert appears and the recording is
     * not stopped.
     */
    fun stopRecordingAndSave(name: String) {
        val recFile = RecordingFileHelper.readRecordingFile(BaseApp.getContext())
        val countPoints = recFile.segments.map { it.trekPoints.size }.sum()
        if (countPoints < 2) {
            activity?.alert {
                message = getString(R.string.need_at_least_2_points)
                positiveButton("OK") { }

            }?.show()
            return
        }
        // Runs in the background, while the stop call below goes ahead without waiting for it. The
        // track read above is saved under the name given by the user.
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            if (recFile.segments.isEmpty()) return@async
            SaveTourTask(this@BaseMapFragment, recFile, name).run()
        }
        // Stopping, resetting the icons and clearing the path all happen right after the save is
        // launched, without waiting for it.
        RecordingManager.stopRecording(BaseApp.getContext())
        resetMidButtonIcon()
        resetMyLocationIcons();
        resetRecordedPath()

    }

    /**
     * The recording color shows only while recording and not paused. A paused recording uses the
     * normal color. The arrow and direction icons come from the current follow mode.
     */
    fun resetMyLocationIcons() {
        val color = if (isRecInProgress()) R.color.positionRecording else R.color.positionNormal
        val directionIcon = followMode.directionIconRes()
        val arrowIcon = followMode.myLocationIconRes()

        myLocationoverlay?.setIcons(arrowIcon, directionIcon, color)
    }

    fun isRecInProgress(): Boolean {
        return (RecordingManager.isRecordingInProgress() && !RecordingManager.isRecordingInPause())
    }

    /**
     * Shows the stop icon only while recording and not paused. A paused recording shows the record
     * icon.
     */
    fun resetMidButtonIcon() {
        requireView().findViewById<AppCompatImageView>(R.id.btnMid)!!.setImageResource(if (isRecInProgress()) R.drawable.ic_stop_button else R.drawable.ic_record_button)
    }

    fun resetLeftButtonIcon() {
        requireView().findViewById<AppCompatImageView>(R.id.btnLeft)!!.setImageResource(followMode.leftIconRes())
    }

    fun resetAllIcons() {
        resetLeftButtonIcon()
        resetMidButtonIcon()
        resetMyLocationIcons()
    }

    /**
     * Clears the cancel-on-touch listener first, so that listener only lasts until the first mode
     * change. Null means the next mode in followMode's cycle. Only FOLLOW_COMPASS switches the
     * compass on.
     */
    fun changeFollowMode(mode: FollowMode? = null) {
        myLocationoverlay?.motionEventListener = null

        val m = mode ?: followMode.next()
        followMode = m
        when (followMode) {
            FollowMode.NONE -> {
                switchCompassOverlay(false)
                myLocationoverlay?.disableFollowLocation()
            }
            FollowMode.FOLLOW, FollowMode.FOLLOW_CANCELABLE -> {
                switchCompassOverlay(false)
                myLocationoverlay?.enableFollowLocation()
            }
            FollowMode.FOLLOW_COMPASS -> {
                switchCompassOverlay(true)
                myLocationoverlay?.enableFollowLocation()
            }
            else -> {
            }
        }
        resetLeftButtonIcon()
        resetMyLocationIcons()
    }

    /**
     * Centers on the point, moving there either at once or animated, then zooms to zoomLevel,
     * which defaults to 18.
     */
    fun planZoom(point: IGeoPoint, animated: Boolean = false, zoomLevel: Double = 18.0) {
        if (animated) {
            map.controller.animateTo(point)
        } else {
            map.controller.setCenter(point)
        }
        map.controller.zoomTo(zoomLevel)
    }

    fun getBoundingBox(points: List<GeoPoint>): BoundingBox {
        return BoundingBox.fromGeoPointsSafe(points)
    }

    /**
     * Keeps the zoom and center for prepareMap when the view is rebuilt. The compass is switched
     * off here and switched back on in onResume only in FOLLOW_COMPASS mode.
     */
    override fun onPause() {
        lastZoom = map.zoomLevelDouble
        lastPosition = map.mapCenter
        Logger.logDebug("" + lastPosition)
        compassOverlay?.disableCompass()
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        Configuration.getInstance().load(activity, PreferenceManager.getDefaultSharedPreferences(activity))
        if (followMode == FollowMode.FOLLOW_COMPASS) switchCompassOverlay(true)
    }

    /**
     * The compass overlay belongs to this view's map. Setting it to null makes
     * switchCompassOverlay build a new one for the next map.
     */
    override fun onDestroyView() {
        compassOverlay?.disableCompass()
        compassOverlay = null
        super.onDestroyView()
    }


    /**
     * Removes any earlier child, so the content frame always holds exactly the given view.
     */
    protected fun addViewToExpandableTopView(v: View) {
        if (requireView().findViewById<FrameLayout>(R.id.contentFrameLayout)!!.childCount > 0) {
            requireView().findViewById<FrameLayout>(R.id.contentFrameLayout)!!.removeAllViews()
        }
        requireView().findViewById<FrameLayout>(R.id.contentFrameLayout)!!.addView(v)
    }


    // Hook for subclasses, called once the top content has been added
    open fun onTopContentAdded() {}

    /**
     * A fling counts only if its sideways drift is at most 250 px and its vertical travel is over
     * 120 px at over 200 px/s. For example, a start at y=600, an end at y=400 and a vertical
     * velocity of -900 is an upward swipe, which collapses an expanded panel. A null start event
     * goes to the catch and is ignored.
     */
    inner class ShowHidePanelGestureDetector : GestureDetector.SimpleOnGestureListener() {
        private val SWIPE_MIN_DISTANCE = 120
        private val SWIPE_MAX_OFF_PATH = 250
        private val SWIPE_THRESHOLD_VELOCITY = 200
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            try {
                if (Math.abs(e1!!.x - e2.x) > SWIPE_MAX_OFF_PATH) return false
                if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    if (!sliderUp) {
                        makeSlide()
                    }
                } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    if (sliderUp) {
                        makeSlide()
                    }
                }
            } catch (e: Exception) {
            }
            // Always false, so the fling is never reported as consumed.
            return false
        }
    }

    /**
     * Moves the panel by its height minus the handle height. For a 400 px panel with a 60 px
     * handle, that is -340 px when collapsing and +340 px when expanding. fillAfter is false, so
     * at the end the animation is cleared and the top margin is set to the final position.
     * sliderUp flips only then.
     */
    fun makeSlide(duration: Long = 500) {
        val factor = if (sliderUp) 1 else -1

        val slide = TranslateAnimation(
                0f, 0f, 0f, (factor * (requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!.height - requireView().findViewById<AppCompatImageView>(R.id.image_infopanel)!!.height)).toFloat())
        slide.duration = duration
        slide.fillAfter = false
        slide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(arg0: Animation) {
                requireView().findViewById<FrameLayout>(R.id.layout_expandable)?.let {
                    requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!.clearAnimation()
                    val params = requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!.layoutParams as ViewGroup.MarginLayoutParams
                    val newTOpMargin = if (sliderUp) 0 else -(requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!.height - requireView().findViewById<AppCompatImageView>(R.id.image_infopanel)!!.height)
                    params.setMargins(
                            0,
                            newTOpMargin,
                            0, 0)
                    requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!.layoutParams = params
                    sliderUp = !sliderUp
                }
            }

            override fun onAnimationRepeat(arg0: Animation) {}
            override fun onAnimationStart(arg0: Animation) {}
        })
        requireView().findViewById<FrameLayout>(R.id.layout_expandable)!!.startAnimation(slide)
    }

    /**
     * Does nothing when there is no top content or the user has already opened the panel. If the
     * map has been laid out, the panel collapses now over 1000 ms. Otherwise the collapse waits
     * for the first layout pass, and the listener removes itself.
     */
    fun planSlide() {
        if (topSliderContent != null && !sliderManuallyShowed) {
            if (map.getScreenRect(null).height() > 0) {
                makeSlide(1000)
            } else {
                map.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        makeSlide(1000)
                        val obs = map.getViewTreeObserver()
                        // Below API 16, only the older removal method exists.
                        if (android.os.Build.VERSION.SDK_INT < 16) {
                            obs.removeGlobalOnLayoutListener(this)
                        } else {
                            obs.removeOnGlobalLayoutListener(this)
                        }
                    }

                })
            }
        }
    }

    /**
     * Fits the box while leaving room for the bottom panel height and the top slider height (0 if
     * the slider is absent). The fit is done right away if the map has a height, otherwise once
     * after the first layout.
     */
    fun planZoom(box: BoundingBox, animated: Boolean = false) {
        if (map.getScreenRect(null).height() > 0) {
            map.customZoomWithTopOffset(box, appContext.dimen(R.dimen.map_bottom_panel_height), requireView().findViewById<LinearLayout>(R.id.topSliderLinearLayout)?.height
                    ?: 0)
        } else {
            map.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    map.customZoomWithTopOffset(box, appContext.dimen(R.dimen.map_bottom_panel_height), requireView().findViewById<LinearLayout>(R.id.topSliderLinearLayout)?.height
                            ?: 0)
                    map.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Zooms first and then centers. A null argument skips that step. Both steps are put off until
     * layout if the map has no height yet.
     */
    fun planCenterBack(point: IGeoPoint?, zoom: Double?) {
        val code = fun() {
            zoom?.let {
                map.controller.zoomTo(it)
            }
            point?.let { map.controller.setCenter(it) }
        }
        if (map.getScreenRect(null).height() > 0) {
            code()
        } else {
            map.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    code()
                    map.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated, so it can restore the collapsed margin.
        outState.putBoolean("de.rother.sliderUp", sliderUp)
        // Keeps the camera output path across recreation so onActivityResult can still deliver the
        // photo.
        imagePath?.let { outState.putString("cameraImagePath", it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the same key again and keeps the current value when there is no bundle.
        this.sliderUp = savedInstanceState?.getBoolean("de.rother.sliderUp") ?: sliderUp
    }


    /**
     * Requires the GPS provider. If it is off, a dialog offers the location settings. A recording
     * that is running or paused gets a dialog to pause or continue, or to save. Otherwise a new
     * recording starts, and startedTime is set only the first time.
     */
    open fun recordClick() {
        val manager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val isResume = RecordingManager.isRecordingInPause()
            val buttonText = getString(if (isResume) R.string.continue_ else R.string.pause)
            if (RecordingManager.isRecordingInProgress()) {
                activity?.alert {
                    message = getDialogMessage()
                    positiveButton(buttonText) { pauseOrContinueRecordingAndHandleIcons(isResume);}
                    negativeButton(R.string.save_recording) {
                        showStopDialog()
                    }
                }?.show()
            } else {
                Logger.logDebug("RecordingManager.startRecording")
                activity?.let { Toast.makeText(it, R.string.recording_started, Toast.LENGTH_SHORT).show() }
                RecordingManager.startRecording(appContext)
                if (this.startedTime == -1L) startedTime = Date().time
                resetMidButtonIcon()
                resetMyLocationIcons();
            }

        } else {
            context?.alert(getString(R.string.gps_is_disabled)) {
                positiveButton(getString(R.string.enable)) { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                negativeButton(R.string.cancel) { }
            }?.show()
        }

    }

    override fun onRecordingStateChanged() {}

    /**
     * Bound to the fragment's lifecycle. Each connected state refreshes the given object and
     * redraws the map. A disconnected state is only logged.
     */
    override fun observeNetworkForRefresh(refreshable: IRefreshable) {
        AppLiveData.networkLiveData
                .observe(this, Observer { info: ConnectionInfo? ->
                    if (info != null && info.isConnected) {
                        Logger.logDebug("Connection refreshed, fetching data for $this")
                        refreshable.refresh()
                        map.invalidate()
                    } else {
                        Logger.logDebug("Connection refreshed, but no internet for $this")
                    }
                })
    }

    override fun onRecordingLocationChanged(location: Location?, firstpoint: Boolean) {
        Log.i("RecordingForeground", "showingPath")

    }


    /**
     * Removes the previous polyline and builds a new one from every point in the tour. It is 8.5
     * px wide and geodesic, and it goes in at index 0.
     */
    open fun drawRecordedPath(recTour: RecordedTour) {
        map.overlays.remove(recordedPath)
        recordedPath = Polyline()

        recordedPath.outlinePaint.strokeWidth = 8.5f
        recordedPath.outlinePaint.color = ContextCompat.getColor(requireContext(), this.getRecordingColor())
        recordedPath.isGeodesic = true
        val points = ArrayList<GeoPoint>()
        for (point in recTour.points) {
            points.add(GeoPoint(point.latitude, point.longitude))
        }
        recordedPath.setPoints(points)
        map.overlays.add(0, recordedPath)
        Logger.logDebug("drawing for " + recordedPath.actualPoints.size + " points")
        map.invalidate()
    }

    /**
     * Removes the path and every Marker titled "Foto", whoever added it. Clearing the ids lets the
     * markers be drawn again. The LiveData reset means the next observer does not get the old tour
     * back.
     */
    open fun resetRecordedPath() {
        recordedPath.setPoints(ArrayList<GeoPoint>())
        map.overlays.remove(recordedPath)
        map.invalidate()
        map.overlays.removeAll(map.overlays.filter { v -> v is Marker && v.title == "Foto" })
        drawnPoiIds.clear()
        AppLiveData.recordingLiveData.reset()
    }


    /**
     * Built on first use in switchCompassOverlay, and set back to null in onDestroyView.
     */
    var compassOverlay: CompassOverlay? = null

    var compassDirectionIconId = R.drawable.ic_direction_arrow

    /**
     * Returns early when disabling a compass that is missing or already off, and when enabling one
     * that is already on. Otherwise it builds the overlay if needed and adds it to the map once.
     */
    fun switchCompassOverlay(enable: Boolean) {
        // An existing overlay with no orientation provider gets one before anything else.
        if (compassOverlay != null && compassOverlay?.orientationProvider == null) {
            val orientationProvider = InternalCompassOrientationProvider(context)
            compassOverlay?.setOrientationProvider(orientationProvider)
        }
        if (!enable && (compassOverlay == null || !compassOverlay!!.isCompassEnabled)) return
        if (enable && compassOverlay != null && compassOverlay!!.isCompassEnabled) return
        if (compassOverlay == null) {
            // Feeds the compass heading into the location overlay
            val o = object : InternalCompassOrientationProvider(appContext) {
                override fun onSensorChanged(event: SensorEvent?) {
                    super.onSensorChanged(event)
                    myLocationoverlay?.setOrientation(lastKnownOrientation)
                }
            }
            compassOverlay = CompassOverlay(appContext, o, map)
            compassOverlay!!.setPointerMode(false)
        }
        if (!map.overlays.contains(compassOverlay)) {
            map.overlayManager.add(compassOverlay)
        }

        if (enable) compassOverlay!!.enableCompass()
        else compassOverlay!!.disableCompass()
        map.invalidate()
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is drawn into a new bitmap sized
     * from its bounds, or from its intrinsic size when the bounds are empty. This sets new bounds
     * on the drawable.
     */
    fun Drawable.toBitmap(): Bitmap {
        if (this is BitmapDrawable) {
            return bitmap
        }

        val width = if (bounds.isEmpty) intrinsicWidth else bounds.width()
        val height = if (bounds.isEmpty) intrinsicHeight else bounds.height()
        val bitmap = Bitmap.createBitmap(width.nonZero(), height.nonZero(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        return bitmap
    }

    /**
     * A drawable with no intrinsic size reports -1, so this turns -1 or 0 into 1 and avoids a
     * zero-sized bitmap.
     */
    private fun Int.nonZero() = if (this <= 0) 1 else this


    private val imagePickerCameraCallback = object : ImagePickerCallback {
        override fun onImagesChosen(list: List<ChosenImage>) {
            onImagesChosenImpl(list, true)
        }

        override fun onError(message: String) {
            Toasts.showShortToast(getString(R.string.error_photo))
            Log.e("onError()", message)
        }
    }

    /**
     * Runs in the background and uses only the first image. A camera photo is first copied to the
     * gallery, and a failed copy is only logged. An empty list does nothing.
     */
    private fun onImagesChosenImpl(list: List<ChosenImage>, fromCamera: Boolean = false) {
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            if (list.isEmpty()) return@async
            var ch = list[0]
            System.out.println("YYYY " + ch.originalPath + " " + ch.thumbnailPath)
            if (fromCamera) {
                try {
                    galleryAddPic(ch.originalPath)
                } catch (e: Exception) {
                    Log.e("galleryAddPic", e.toString())
                }
            }

            if (ch.thumbnailSmallPath == null && ch.thumbnailPath == null) {
                System.out.println("YYYY null thumbnail")
            }
            var file = File(ch.originalPath)

            // The id is taken from a name like "gallery-trip_42.jpg", which gives 42. The path
            // checked is the small thumbnail, then the thumbnail, then the original. The pickers
            // here switch thumbnails off, so the original path is usually the one checked.
            val match =
                    Regex("gallery-(.*)_(\\d+).jpg").find(ch.thumbnailSmallPath
                            ?: ch.thumbnailPath ?: ch.originalPath)
            var trackId = match?.groupValues?.get(2)?.toLongOrNull()
            var toastMsg = errorToastMessage()
            if (trackId == null) {
                // With no match, the id falls back to the first segment's start time in the
                // recording file. If there is none, the error toast is shown.
                trackId = RecordingFileHelper.readRecordingFile(context).segments.firstOrNull()?.timeStart
                System.out.println("YYYY: File " + file.absolutePath + " " + file.exists())

            }

            var errored = true
            if ((trackId ?: -1) != -1L) {
                if (file.exists()) {
                    savePoiFromImages(false, list.toMutableList())
                    errored = false
                }

            }
            if (errored) {
                Toasts.showShortToast(toastMsg);
            }
        }
    }


    /**
     * Copies the image into DCIM/Camera under the same file name, then asks the media scanner to
     * index the copy. Kotlin's copyTo throws if the target already exists, and onImagesChosenImpl
     * catches and logs that.
     */
    fun galleryAddPic(imageAbsolutePath: String) {
        val f = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/")
        Log.i("this", f.absolutePath)
        val origFile = File(imageAbsolutePath)
        val copy = File(f, origFile.name)

        origFile.copyTo(copy)

        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(copy)
        scanIntent.data = contentUri
        activity?.sendBroadcast(scanIntent)
    }

    /**
     * A poiId of -1 skips the duplicate check, so such markers are added on every call. Other ids
     * are added once until drawnPoiIds is cleared. Only a real id opens the POI detail on click.
     * Returning true consumes the click. The bottom-center anchor puts the icon's tip on the
     * point. position inserts the marker at that overlay index.
     */
    fun addPoiPhotoMarker(geoPoint: GeoPoint, title: String, poiId: Long = -1, routeId: Int = -1, position: Int? = null) {
        if (poiId != -1L && !drawnPoiIds.add(poiId)) return
        var compat = VectorDrawableCompat.create(requireContext().resources, R.drawable.ic_map_marker_camera, requireContext().theme)

        val marker = Marker(map)

        marker.position = geoPoint

        marker.icon = compat

        marker.title = title
        marker.infoWindow
        marker.setOnMarkerClickListener(object : Marker.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker, mapView: MapView): Boolean {
                if (poiId != -1L) navigationController?.navigateToPoiDetailFragment(routeId, poiId)
                return true
            }
        })

        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        if (position != null) map.overlays.add(position, marker) else map.overlays.add(marker)

        map.invalidate();

    }

    /**
     * Gallery picks come here and go through the same handling without the gallery copy.
     */
    private val imagePickerCallback = object : ImagePickerCallback {
        override fun onImagesChosen(list: List<ChosenImage>) {
            onImagesChosenImpl(list, false)
        }

        override fun onError(message: String) {
            Toasts.showShortToast(getString(R.string.error_photo))
            Log.e("onError()", message)
        }
    }


    /**
     * Request code 1010 makes a grant call this method again. Metadata and thumbnails are switched
     * off.
     */
    @AfterPermissionGranted(1010)
    fun pickImage() {
        if (EasyPermissions.hasPermissions(BaseApp.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            imagePicker?.let {
                it.setImagePickerCallback(imagePickerCallback)
                it.shouldGenerateMetadata(false)
                it.shouldGenerateThumbnails(false)
                it.pickImage()
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_external), 1010, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Request code 1020 makes a grant call this method again. The path the picker returns is
     * stored in imagePath so it survives recreation.
     */
    @AfterPermissionGranted(1020)
    fun pickImageCamera() {
        if (EasyPermissions.hasPermissions(BaseApp.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            imagePickerCamera?.let {
                it.setImagePickerCallback(imagePickerCameraCallback)
                it.shouldGenerateMetadata(false)
                it.shouldGenerateThumbnails(false)
                it.setCacheLocation(200)
                imagePath = it.pickImage()
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 1020, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * Only RESULT_OK results are handled. If the fragment was recreated and a picker is missing,
     * it is rebuilt with its callback before submit. The camera picker also gets the saved
     * imagePath, so it can find the photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.logDebug("BaseMapFragmen: onActivityResult")

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImagePicker.PICK_IMAGE_DEVICE) {
                if (imagePicker == null) {
                    imagePicker = ImagePicker(this)
                    imagePicker!!.setImagePickerCallback(imagePickerCallback)
                }

                imagePicker!!.submit(data)
            } else if (requestCode == ImagePicker.PICK_IMAGE_CAMERA) {
                System.out.println("YYYY image path PICK_IMAGE_CAMERA")
                if (imagePickerCamera == null) {
                    imagePickerCamera = CameraImagePicker(this)
                    imagePath?.let { imagePickerCamera!!.reinitialize(it) }
                    imagePickerCamera!!.setImagePickerCallback(imagePickerCameraCallback)
                }
                imagePickerCamera!!.submit(data)
            }
        }
    }


}
