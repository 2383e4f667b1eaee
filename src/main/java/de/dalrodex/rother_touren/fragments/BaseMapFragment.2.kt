/*
 * Hosts an osmdroid map inside a fragment and layers a user-location overlay, an optional compass,
 * a collapsible top panel and bottom recording controls over it. Recording updates arrive through
 * the shared AppLiveData recording stream, which redraws the recorded polyline and "Foto" photo
 * markers. Camera photos taken during a recording run on a background thread, where each photo is
 * saved as a Poi with Media at the last recorded point. Zoom, center, slider state and the camera
 * output path survive view or fragment recreation because onPause and onSaveInstanceState store
 * them and onViewCreated reads them back. Several helpers wait for the map's first layout before
 * zooming, centering or sliding the panel.
 */
package de.dalrodex.rother_touren.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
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
import android.support.annotation.LayoutRes
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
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

import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage

import cz.jalmevel.BaseApp
import cz.jalmevel.util.Toasts

import de.dalrodex.rother_touren.CustomTileSource
import de.dalrodex.rother_touren.EternalMyLocationNewOverlay
import de.dalrodex.rother_touren.FollowMode
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.experimental.IRefreshable
import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.livedata.AppLiveData
import de.dalrodex.rother_touren.livedata.ConnectionInfo
import de.dalrodex.rother_touren.livedata.Logger
import de.dalrodex.rother_touren.livedata.RecordedTour
import de.dalrodex.rother_touren.recording.Listeners
import de.dalrodex.rother_touren.recording.RecordedTrack
import de.dalrodex.rother_touren.recording.RecordingFileHelper
import de.dalrodex.rother_touren.recording.RecordingManager
import de.dalrodex.rother_touren.utils.TourTextFormatter

import java.io.File
import java.util.Date

import kotlinx.android.synthetic.main.fragment_map.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.alert
import org.jetbrains.anko.dimen
import org.jetbrains.anko.okButton
import org.jetbrains.anko.coroutines.experimental.bg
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
import pub.devrel.easypermissions.EasyPermissions

/**
 * Base fragment for map screens. Subclasses adjust behaviour through the open properties
 * (recording controls, top slider layout, initial follow mode, path colour) and the open hooks.
 */
@Suppress("DEPRECATION")
open class BaseMapFragment : BaseFragment(), Listeners.RecordingStateListener, Listeners.RecordingLocationChangeListener {

    private var imagePicker: ImagePicker? = null
    private var imagePickerCamera: CameraImagePicker? = null
    /**
     * When false, onViewCreated skips prepareRecording, so the bottom buttons and image pickers
     * are never set up.
     */
    protected open val showRecording: Boolean = true
    protected open val defaultSlideDown: Boolean = true
    /**
     * A new MapView is built on every onCreateView, so overlays tied to an older instance have to
     * be rebuilt.
     */
    lateinit var map: MapView
    protected open val defaultFollowMode = false
    var myLocationoverlay: EternalMyLocationNewOverlay? = null
    var compassOverlay: CompassOverlay? = null
    var myLocPrepareCalledAtLeastOne = false

    var recordedDuration: Int? = null
    var recordedDistance: Double? = null
    /**
     * Layout resource inflated into the expandable top panel. When it is null, no top panel is
     * prepared and planSlide does nothing.
     */
    @LayoutRes
    protected open val topSliderContent: Int? = null
    /**
     * Set once, when a recording is first started from this fragment. -1 means it has not been set
     * yet.
     */
    var startedTime: Long = -1

    /**
     * True while the top panel is pulled up so that only the info strip shows. It is toggled only
     * at the end of makeSlide's animation.
     */
    var sliderUp = false
    /**
     * Set when the user taps the info strip. planSlide then no longer slides the panel on its own.
     */
    var sliderManuallyShowed = false

    /**
     * Written in onPause and read by prepareMap, so a recreated view reopens at the same zoom and
     * center.
     */
    var lastZoom: Double? = null
    var lastPosition: IGeoPoint? = null
    var followMode: FollowMode = FollowMode.FOLLOW_CANCELABLE
    var lastLocationRecordingService: Location? = null
    protected open val recordingColor = R.color.rotherRecording
    /**
     * Replaced on every drawRecordedPath call. Overlay removal depends on this field holding the
     * instance that is currently on the map.
     */
    var recordedPath = Polyline()
    var recordedTrack: RecordedTrack? = null
    /**
     * Output path returned by the camera picker. It is saved in the state bundle so the result can
     * still be handled after the fragment is recreated.
     */
    var imagePath: String? = null
    var compassDirectionIconId = R.drawable.ic_direction_arrow

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // osmdroid settings are loaded from the default shared preferences before the MapView is
        // created, so the new view picks them up.
        Configuration.getInstance().load(activity, PreferenceManager.getDefaultSharedPreferences(activity))
        Logger.logDebug("BaseMapFragmen: onCreateView")

        map = MapView(inflater.context)

        val view = inflater.inflate(R.layout.fragment_map, container, false)
        val sopl = view.findViewById<View>(R.id.sopl) as FrameLayout
        // The map goes in at index 0, so the FrameLayout draws it beneath the panels and buttons
        // declared in the layout.
        sopl.addView(map, 0)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.logDebug("BaseMapFragmen: onViewCreated")
        // The view and map are new, so no photo markers exist yet. Clearing the set lets
        // drawRecordedPois draw each poi again.
        drawnPoiIds.clear()
        prepareMap()
        if (myLocationoverlay != null) {
            // The old overlay belongs to the previous MapView. Detaching it and clearing the field
            // makes prepareMyLocation build a fresh one for this map.
            myLocationoverlay?.onDetach(map)
            myLocationoverlay = null
        }
        prepareMyLocation(map)

        resetAllIcons()
        // This has to run before prepareTopContent, which uses sliderUp to decide whether to
        // restore the raised panel or plan a slide.
        savedInstanceState?.let { sliderUp = it.getBoolean("de.rother.sliderUp") }
        topSliderContent?.let { prepareTopContent(it) }

        // Restored before prepareRecording, which passes the path back into the camera picker.
        if (savedInstanceState != null && savedInstanceState.containsKey("cameraImagePath"))
            imagePath = savedInstanceState.getString("cameraImagePath")
        if (showRecording) {
            prepareRecording()
        }

        // The observer is a single field. Removing it first keeps it registered only once when the
        // view is created again.
        AppLiveData.recordingLiveData.removeObserver(recordingObserver)
        AppLiveData.recordingLiveData.observe(this, recordingObserver)
    }

    /**
     * Null values are ignored, so only non-null tours reach onRecordingUpdate.
     */
    private val recordingObserver = object : Observer<RecordedTour> {
        override fun onChanged(recTour: RecordedTour?) {

            if (recTour != null) {
                Logger.logDebug("LiveData changed: $recTour")
                onRecordingUpdate(recTour)
            }
        }
    }

    /**
     * Subclasses can override this to react to recording progress differently. The default stores
     * the figures and redraws.
     */
    open fun onRecordingUpdate(recTour: RecordedTour)
    {
        drawOnUpdate(recTour) //default implementation - update distance and redraw path and pois
    }

    /**
     * Keeps the last recorded location, the elapsed seconds truncated to Int and the distance in
     * metres. It then redraws the path, and also the pois while poisDrawFirstTime is false.
     */
    fun drawOnUpdate(recTour: RecordedTour) {
        if (recTour?.points?.isNotEmpty() == true)
            lastLocationRecordingService = recTour.points.last()
        recordedDuration = recTour.timeElapsedSec.toInt()
        recordedDistance = recTour.distanceSoFarM
        drawRecordedPath(recTour)

        if (!poisDrawFirstTime)
            drawRecordedPois(recTour.pois)
    }

    /**
     * Each entry maps a poi id to its location. Entries with a null location are logged together
     * with the whole map and skipped. The rest become "Foto" markers with route id 0, and
     * addPoiPhotoMarker drops any id that is already drawn.
     */
    fun drawRecordedPois(pois: Map<Long, Location?>) {
        pois.forEach drawRecPois@{
            if (it.value == null) {
                Logger.logCrashlytics("Crash drawRecordedPois: ${pois.values.joinToString("|")}")
                return@drawRecPois
            }
            // The null check above means these fallbacks never supply the coordinates.
            addPoiPhotoMarker(GeoPoint(it.value?.latitude ?: 0.0, it.value?.longitude ?: 0.0), "Foto", it.key, 0)
        }
    }

    var poisDrawFirstTime = false
    // Poi ids that already have a photo marker on the current map, so each gets only one.
    private val drawnPoiIds = mutableSetOf<Long>()



    private fun prepareMap() {
        if (lastZoom != null)
            // Zoom and center from the last onPause. Without them, a fresh map starts at zoom 3 on
            // a fixed default center.
            map.controller.setZoom(lastZoom!!)
        else
            map.controller.setZoom(3.0)
        Logger.logDebug("map.controller.setCenter(GeoPoint(51.506935, 4.897298))")
        if (lastPosition != null)
            map.controller.setCenter(lastPosition!!)
        else
            map.controller.setCenter(GeoPoint(51.506935, 9.0))

        // Tiles are sized by screen density so they look the same across screens. For example,
        // density 2.0 gives 256 × 2.0 = 512 px tiles.
        val s = activity?.resources?.displayMetrics?.density ?: 0f
        val tile = XYTileSource(
            "kmt", 0, 18,
            (256f * s).toInt(), ".png", CustomTileSource.TILE_URL
        )
        map.setTileSource(tile)
        // Matches the tile source's maximum level of 18, so the user can't zoom past the deepest
        // tiles.
        map.setMaxZoomLevel(18.0)
        map.setBuiltInZoomControls(false)
        map.setMultiTouchControls(true)

        map.isEnabled = true


    }

    private fun refreshMyLocation(mapView: MapView) {
        if (myLocationoverlay != null) {

            mapView.overlays.remove(myLocationoverlay)
            myLocationoverlay = EternalMyLocationNewOverlay(mapView)
            myLocationoverlay!!.enableMyLocation()
            myLocationoverlay!!.setEnableAutoStop(false)

            mapView.overlays.add(myLocationoverlay)
        }
    }

    /**
     * The overlay is built only when none exists, which means the follow-mode setup below runs
     * once per overlay. Auto-stop is turned off so location updates keep coming.
     */
    private fun prepareMyLocation(mapView: MapView) {
        myLocPrepareCalledAtLeastOne = true
        if (myLocationoverlay == null) {
            myLocationoverlay = EternalMyLocationNewOverlay(mapView)
            myLocationoverlay!!.enableMyLocation()
            myLocationoverlay!!.setEnableAutoStop(false)

            if (defaultFollowMode) {
                // In default-follow mode, the first touch on the map through this overlay switches
                // follow mode to NONE. changeFollowMode clears this listener, so the switch
                // happens at most once.
                myLocationoverlay?.setMotionEventListener { event, view -> changeFollowMode(FollowMode.NONE) }
                myLocationoverlay?.enableFollowLocation()
                mapView.controller.setZoom(15.0)
            } else {
                // Without default follow, the field is forced to NONE so the left button icon
                // matches what the map is actually doing.
                followMode = FollowMode.NONE
                myLocationoverlay?.disableFollowLocation()
            }
        }

        if (myLocationoverlay?.myLocationProvider == null) {
            myLocationoverlay?.setProvider()
        }
        // Removing before adding leaves exactly one copy of the overlay, placed at the top of the
        // overlay list.
        mapView.overlays.remove(myLocationoverlay)
        mapView.overlays.add(myLocationoverlay)
        mapView.invalidate()
    }

    private fun prepareTopContent(topSliderContent: Int) {
        layout_expandable.visibility = View.VISIBLE
        // addViewToExpandableTopView replaces any earlier content, so only this layout stays in
        // the panel.
        val content = layoutInflater.inflate(topSliderContent, null)
        addViewToExpandableTopView(content)

        onTopContentAdded()

        // A slider that was up is restored by pulling it above the top edge so only the info strip
        // stays visible, as makeSlide leaves it. This waits for the first layout, once the heights
        // are known.
        if (sliderUp) {
            val panel = layout_expandable
            panel.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    panel.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val params = panel.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0, -(panel.height - image_infopanel.height), 0, 0)
                    panel.layoutParams = params
                }
            })
        } else if (defaultSlideDown) {
            planSlide()
        }

        // Vertical flings on the panel raise or lower it. See ShowHidePanelGestureDetector for the
        // thresholds.
        val gestureDetector = GestureDetector(context, ShowHidePanelGestureDetector())
        val gListener = object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        }
        layout_expandable.setOnTouchListener(gListener)

        image_infopanel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Marks the panel as handled by the user, which stops planSlide from moving it
                // afterwards.
                sliderManuallyShowed = true
                makeSlide()
            }
        })
    }

    private fun prepareRecording() {
        bottomPanel.visibility = View.VISIBLE
        // The left button cycles follow mode and the middle button starts, pauses or ends a
        // recording. The right button takes a photo, but only while a recording exists; a paused
        // one still counts.
        btnLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changeFollowMode()
            }
        })

        btnMid.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onMidButtonClicked()
            }
        })

        // The gallery picker gets its callback later, in pickImage or onActivityResult. The camera
        // picker gets its callback here.
        imagePicker = ImagePicker(this)
        imagePickerCamera = CameraImagePicker(this)
        imagePickerCamera?.setImagePickerCallback(imagePickerCameraCallback)
        println("XXXX image path $imagePath")
        // Gives the camera picker the output path it reported before the fragment was recreated.
        imagePath?.let { imagePickerCamera?.reinitialize(it) }

        btnRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (RecordingManager.isRecordingInProgress())
                    pickImageCamera()
                else
                    Toasts.showShortToast(getString(R.string.you_must_record))
            }
        })

        resetAllIcons()
    }



    /**
     * Shows recorded duration and distance, using 0 when no recording update has arrived yet.
     */
    fun getDialogMessage(): String {
        return "${getString(R.string.current_reconrding)} ${TourTextFormatter.getDuration(recordedDuration?:0)} h ${TourTextFormatter.getDistance(recordedDistance?:0.0)} km"
    }

    private val imagePickerCallback = object : ImagePickerCallback {
        override fun onImagesChosen(images: MutableList<out ChosenImage>) {
            onImagesChosenImpl(images)
        }

        override fun onError(message: String) {
            Toasts.showShortToast(getString(R.string.error_photo))
            Log.e("onError()", message)
        }
    }

    /**
     * Runs on a background thread and posts only the progress dialog calls to the UI thread. Each
     * image is optionally rotated, when fromCamera is set and the camera-rotate setting is on,
     * then copied to the gallery. Copy failures are logged and do not stop the loop. While a
     * recording is in progress, each image also becomes a Poi plus Media at the last point of the
     * recording file.
     */
    private fun onImagesChosenImpl(images: MutableList<out ChosenImage>, fromCamera: Boolean = false) {
        bg {
            async(UI) { ProgressDialog.makeProgressDialog(getString(R.string.loadingPhoto)) }
            val counter = images.size
            images.forEach {
                val rc = AppDb.getRouteCategory()
                val orientAntiClockwise = if (fromCamera) GetAppSettings().getCameraRotate().getAsBoolean(false) else false
                val path = ImageUtils.rotateBitmap(File(it.originalPath).absolutePath, orientAntiClockwise)
                try {
                    galleryAddPic(path)
                } catch (e: Exception) {
                    Log.e("galleryAddPic", e.toString())
                }
                if (RecordingManager.isRecordingInProgress()) {
                    val lastTrackPoints = RecordingFileHelper.readRecordingFile(BaseApp.getContext()).getTrekPoints()
                    // If the recording file has no points yet, this image gets no Poi, and the
                    // loop moves on to the next image.
                    val lastPoint = lastTrackPoints.lastOrNull() ?: return@forEach
                    val p = Poi().apply {
                        gpsLatitude = lastPoint.latitude
                        gpsLongitude = lastPoint.longitude
                        timestamp = DateTime.now()
                        descriptionHtml = "<span dir=\"ltr\"></span>"
                        translations?.add(Translation(descriptionHtml, rc?.defaultLanguage))
                    }
                    val poi = AppDb.poiDb?.createObject(p)
                    if (poi != null) {
                        val media = Media().apply {
                            cachedcropPath = path
                            cachedPath = path
                            this.poi = poi
                            this.poiId = poi.id
                            // The poi is registered with RecordingManager. When the poi has no id,
                            // -2 is stored in place of the id.
                            poi.id?.let { RecordingManager.recordedPoisIds.add(it) }
                            RecordingManager.recordedPois[poi]=Pair<Int, ApiMediumToUpload>(poi.id?:-2, ApiMediumToUpload(path))
                            photoDescriptionHtml = "<span dir=\"ltr\"></span>"
                            photoTranslations?.add(Translation(photoDescriptionHtml, rc?.defaultLanguage))
                            created = DateTime.now()
                        }
                        AppDb.mediaDb?.createObject(media)
                    }
                }
            }
            // Posted after the loop, so the dialog stays visible while every image is processed.
            async(UI) { ProgressDialog.dismissProgressDialog() }
            Logger.logDebug("onImagesChosenImpl() ${counter} images chosen")
        }
    }

    /**
     * The argument is the current pause state. true resumes a paused recording and false pauses a
     * running one. The icons are refreshed afterwards to match.
     */
    fun pauseOrContinueRecordingAndHandleIcons(recordStartPause: Boolean) {
        if (!recordStartPause)
            RecordingManager.pauseRecording(BaseApp.getContext())
        else
            RecordingManager.resumeRecording(BaseApp.getContext())

        resetMidButtonIcon()
        resetMyLocationIcons()
    }

    /**
     * A paused recording counts as not in progress here. The record icon and the normal location
     * colour are shown while paused.
     */
    fun isRecInProgress(): Boolean {
        return RecordingManager.isRecordingInProgress() && !RecordingManager.isRecordingInPause()
    }

    fun resetMidButtonIcon() {
        btnMid.setImageResource(if(isRecInProgress()) R.drawable.ic_stop_button else R.drawable.ic_record_button)
    }

    fun resetLeftButtonIcon() {
        btnLeft.setImageResource(followMode.leftIconRes())
    }

    fun resetAllIcons()
    {
        resetLeftButtonIcon()
        resetMidButtonIcon()
        resetMyLocationIcons()
    }

    /**
     * Clears the touch listener from prepareMyLocation so a later touch no longer forces NONE.
     * With no argument, the mode advances through followMode.next(). Only FOLLOW_COMPASS turns the
     * compass overlay on; every other mode turns it off.
     */
    fun changeFollowMode(forceValue: FollowMode? = null) {
        myLocationoverlay?.setMotionEventListener(null)
        followMode = forceValue ?: followMode.next()
        when (followMode) {
            FollowMode.NONE -> {
                switchCompassOverlay(false)
                myLocationoverlay?.disableFollowLocation()
            }
            FollowMode.FOLLOW_CANCELABLE, FollowMode.FOLLOW -> {
                switchCompassOverlay(false)
                myLocationoverlay?.enableFollowLocation()
            }
            FollowMode.FOLLOW_COMPASS -> {
                switchCompassOverlay(true)
                myLocationoverlay?.enableFollowLocation()
            }
        }

        resetLeftButtonIcon()
        resetMyLocationIcons()
    }

    fun resetMyLocationIcons() {
        // The direction arrow uses the recording colour only while a recording is running and not
        // paused.
        val directionIconColor = (if (isRecInProgress()) R.color.rotherRecording else R.color.rotherRed)
        val directionIconId = followMode.directionIconRes()
        val personIconId = followMode.myLocationIconRes()
        myLocationoverlay?.setIcons(personIconId, directionIconId, directionIconColor)
    }

    /**
     * Copies the image into DCIM/Camera under its own file name, then asks the media scanner to
     * index the copy. Kotlin's copyTo does not overwrite, so an existing file of the same name
     * makes it throw, and the caller catches that.
     */
    internal fun galleryAddPic(imageAbsolutePath: String) {
        var file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/")
        Log.i("this", file.absolutePath)
        val f = File(imageAbsolutePath)
        file = File(file, f.name)
        f.copyTo(file)
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        activity?.sendBroadcast(mediaScanIntent)
    }

    /**
     * Bitmap.createBitmap rejects zero or negative sizes, so any such dimension becomes 1.
     */
    private fun Int.nonZero() = if (this <= 0) 1 else this

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is rendered into a new ARGB_8888
     * bitmap sized from its bounds, or from its intrinsic size when the bounds are empty. For
     * example, intrinsic 24 × -1 gives a 24 × 1 bitmap. The drawable's bounds are changed to match
     * the bitmap.
     */
    fun Drawable.toBitmap(): Bitmap {
        if (this is BitmapDrawable) {
            return bitmap
        }
        val width = if (bounds.isEmpty) intrinsicWidth else bounds.width()
        val height = if (bounds.isEmpty) intrinsicHeight else bounds.height()
        val bitmap =
            Bitmap.createBitmap(width.nonZero(), height.nonZero(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)

        return bitmap
    }

    /**
     * A poiId of -1 marks a marker that isn't tracked. Any other id is drawn at most once until
     * drawnPoiIds is cleared. Tapping a tracked marker opens that poi's detail screen. position
     * sets the marker's index among the overlays; without it, the marker goes on top.
     */
    fun addPoiPhotoMarker(geoPoint: GeoPoint, title: String, poiId: Long = -1, routeId: Int = -1, position: Int? = null) {
        // Set.add returns false for an id already present, which stops a duplicate marker.
        if (poiId != -1L && !drawnPoiIds.add(poiId)) return
        val icon = VectorDrawableCompat.create(context!!.resources, R.drawable.ic_map_marker_camera, context!!.theme)
        Marker.ENABLE_TEXT_LABELS_WHEN_NO_IMAGE
        val marker = Marker(map)
        marker.position = geoPoint
        marker.setIcon(icon)
        marker.title = title
        marker.infoWindow
        marker.setOnMarkerClickListener { _, _ ->
            // markers without a poi id only show on the map
            if (poiId != -1L)
                navigationController?.navigateToPoiDetailFragment(routeId, poiId)
            true
        }
        // The bottom center of the pin sits on the point.
        marker.setAnchor(0.5f, 1.0f)
        if (position != null)
            map.overlays.add(position, marker)
        else
            map.overlays.add(marker)
        map.invalidate()
    }

    /**
     * Picks a picture from gallery
     */
    @AfterPermissionGranted(1010)
    fun pickImage() {
        // When the permission is missing, a request is sent with code 1010. The
        // @AfterPermissionGranted annotation then calls this method again once the permission is
        // granted.
        if (EasyPermissions.hasPermissions(BaseApp.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            imagePicker?.apply {
                setImagePickerCallback(imagePickerCallback)
                shouldGenerateMetadata(false)
                shouldGenerateThumbnails(false)
                pickImage()
            }
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_external), 1010, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Takes a picture with camera
     */
    @AfterPermissionGranted(1020)
    fun pickImageCamera() {
        // Needs both storage-write and camera permissions. After they are granted, code 1020
        // brings the call back here.
        if (EasyPermissions.hasPermissions(BaseApp.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            imagePickerCamera?.apply {
                setImagePickerCallback(imagePickerCameraCallback)
                shouldGenerateMetadata(false)
                shouldGenerateThumbnails(false)
                setCacheLocation(200)
                // The returned output path is stored so onSaveInstanceState can keep it across
                // recreation.
                imagePath = pickImage()
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 1020, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        }
    }

    private val imagePickerCameraCallback = object : ImagePickerCallback {
        override fun onImagesChosen(images: MutableList<out ChosenImage>) {
            onImagesChosenImpl(images, true)
        }

        override fun onError(message: String) {
            Toasts.showShortToast(getString(R.string.error_photo))
            Log.e("onError()", message)
        }
    }

    /**
     * Only successful results are handled. One request code goes to the gallery picker, which is
     * rebuilt with its callback if it was lost. The other goes to the camera picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.logDebug("BaseMapFragmen: onActivityResult")
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3111) {
                if (imagePicker == null) {
                    imagePicker = ImagePicker(this)
                    imagePicker?.setImagePickerCallback(imagePickerCallback)
                }
                imagePicker?.submit(data)
            } else if (requestCode == 4222) {
                imagePickerCamera?.submit(data)
            }
        }
    }

    open fun onMidButtonClicked() {
        // GPS must be enabled for anything to happen. Otherwise only a notice is shown.
        val manager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val isPause = RecordingManager.isRecordingInPause()

            val dialogMessage = getString(if (isPause) R.string.continue_ else R.string.pause)

            // Any recording in progress, paused or not, opens a dialog. Its negative button pauses
            // or resumes the recording. The end-recording button and its message appear only when
            // the end-recording setting is on.
            if (RecordingManager.isRecordingInProgress()) {
                activity?.let {
                    val adb = it.alert {

                        messageResource = if (GetAppSettings().getEndRecordingDialog().getAsBoolean(false)) {
                            R.string.end_recording_quest
                        } else {
                            R.string.if_continue_be_saved
                        }

                        if (GetAppSettings().getEndRecordingDialog().getAsBoolean(false)) {
                            positiveButton(R.string.end_recording) {
                                showStopDialog()
                            }
                        } //dont do anything if not explicit ask

                        negativeButton(dialogMessage) {
                            pauseOrContinueRecordingAndHandleIcons(isPause)
                        }

                        neutralButton(R.string.cancel) {  }

                    }
                    adb.show()
                }

            } else {
                Logger.logDebug("RecordingManager.startRecording")
                // With no recording in progress, a new one starts immediately. startedTime is
                // written only the first time.
                RecordingManager.startRecording(getAppContext())
                if (startedTime == -1L)
                    startedTime = Date().time
                resetMidButtonIcon()
                resetMyLocationIcons()
            }
        } else {
            context?.let {
                val adb = it.alert("${getString(R.string.gps_is_disabled)}") {

                    neutralButton("Ok") {  }

                }
                val dialog: AlertDialog = adb.show()
            }
        }
    }

    /**
     * The dialog's custom view is an EditText, and its text becomes the tour description when the
     * user chooses to save. Ending without saving stops the recording and clears the drawn path
     * and markers.
     */
    internal fun showStopDialog() {

        var recDescription = EditText(activity)
        activity?.let {
            val adb = it.alert {
                customView = recDescription

                neutralButton(R.string.cancel) { }
                negativeButton(R.string.end_recording_no_save) {
                    RecordingManager.stopRecording(BaseApp.getContext())
                    resetMidButtonIcon()
                    resetMyLocationIcons()
                    resetRecordedPath()
                }
                positiveButton(R.string.end_recording_save) {

                    stopRecordingAndSave(recDescription.text.toString())
                }

            }
            adb.show()
        }
    }

    /**
     * The recording file is read before the recording is stopped, so the captured track is the one
     * uploaded. Fewer than 2 points across all segments only shows a warning, and the recording
     * keeps running. Otherwise the upload and the unuploaded-tour check run in the background,
     * while the recording is stopped and the map cleared on the calling thread.
     */
    fun stopRecordingAndSave(recordingDescription: String) {
        val trackRaw = RecordingFileHelper.readRecordingFile(BaseApp.getContext())
        val pointCount = trackRaw.segments.sumBy { it.trekPoints.size }
        if (pointCount < 2) {
            activity?.let {
                it.alert {
                    message = getString(R.string.little_points)
                    okButton {   }
                }.show()
            }
        } else {
            bg {
                saveRecordingToServer(trackRaw, recordingDescription)
                Bootstrapper.getApp().getApiManager()?.checkUnuploadedTours()
            }
            RecordingManager.stopRecording(BaseApp.getContext())
            resetMidButtonIcon()
            resetMyLocationIcons()
            resetRecordedPath()
        }
    }


    override fun onResume() {
        super.onResume()
        Configuration.getInstance().load(activity, PreferenceManager.getDefaultSharedPreferences(activity))
        // onPause switched the compass off, so it is switched back on if the user was in compass
        // mode.
        if (followMode == FollowMode.FOLLOW_COMPASS) switchCompassOverlay(true)
    }

    override fun onDestroyView() {
        // The compass overlay is bound to the map view being destroyed. switchCompassOverlay
        // builds a new one for the next map.
        compassOverlay?.disableCompass()
        compassOverlay = null
        super.onDestroyView()
    }

    override fun onPause() {

        // These values are read back by prepareMap when the view is built again.
        lastZoom = map.zoomLevelDouble
        lastPosition = map.mapCenter

        Logger.logDebug(lastPosition.toString())
        compassOverlay?.disableCompass()

        super.onPause()
    }


    /**
     * The panel holds at most one content view at a time.
     */
    protected fun addViewToExpandableTopView(view: View) {
        if (contentFrameLayout.childCount > 0)
            contentFrameLayout.removeAllViews()
        contentFrameLayout.addView(view)
    }

    /**
     * The panel is moved by its height minus the info strip height. With a 400 px panel and a 60
     * px strip, top is 340, so a lowered panel animates by -340 and a raised one by +340.
     */
    fun makeSlide(duration: Long = 500) {
        val translationValue = if (sliderUp) 1 else -1
        val top = layout_expandable.height - image_infopanel.height
        val animSlide = TranslateAnimation(0f, 0f, 0f, (top * translationValue).toFloat())
        animSlide.duration = duration
        // Because the animation doesn't persist its end state, the listener below sets the final
        // position through the top margin.
        animSlide.fillAfter = false
        animSlide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The synthetic view reference is null if the view was destroyed before the
                // animation ended.
                if (layout_expandable != null) {
                    layout_expandable.clearAnimation()
                    var params = layout_expandable.layoutParams as ViewGroup.MarginLayoutParams
                    val topM = if (sliderUp) {
                        0
                    } else {
                        -(layout_expandable.height - image_infopanel.height)
                    }
                    params.setMargins(0, topM, 0, 0)
                    layout_expandable.layoutParams = params
                    sliderUp = !sliderUp
                }
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })

        layout_expandable.startAnimation(animSlide)
    }

    // slides the top panel once the map has been laid out
    fun planSlide() {

        if (topSliderContent != null && !sliderManuallyShowed) {
            // A map that already has a height is laid out, so the slide can start now. Otherwise a
            // one-shot layout listener waits for the first layout.
            if (map.getScreenRect(null).height() > 0)
                makeSlide(1000)
            else {
                map.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        makeSlide(1000)
                        val obs = map.viewTreeObserver
                        // Below API 16, only the older listener-removal method exists.
                        if (Build.VERSION.SDK_INT < 16) {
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
     * Fits the box to the map while leaving room for the bottom panel and the top slider, counting
     * the slider as 0 when it is absent. This waits for the first layout if the map has no height
     * yet, since fitting needs the view size.
     */
    fun planZoom(box: BoundingBox, animated: Boolean = false)
    {
        if (map.getScreenRect(null).height() > 0)
            customZoomWithTopOffset(map, box, getAppContext().dimen(R.dimen.map_bottom_panel_height),
                (topSliderLinearLayout?.height?:0))
        else {
            map.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    customZoomWithTopOffset(map, box, getAppContext().dimen(R.dimen.map_bottom_panel_height),
                        (topSliderLinearLayout?.height?:0))
                    val obs = map.viewTreeObserver
                    if (Build.VERSION.SDK_INT < 16) {
                        obs.removeGlobalOnLayoutListener(this)
                    } else {
                        obs.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
    }

    /**
     * Restores a saved zoom and then a saved center, skipping whichever is null. If the map has
     * not been laid out, this waits for its first layout.
     */
    fun planCenterBack(point: IGeoPoint?, zoom: Double?) {
        fun f()
        {
            zoom?.let { map.controller.zoomTo(it) }
            point?.let {
                map.controller.setCenter(it)
            }
        }

        if (map.getScreenRect(null).height() > 0)
            f()
        else {
            map.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    f()
                    val obs = map.viewTreeObserver
                    if (Build.VERSION.SDK_INT < 16) {
                        obs.removeGlobalOnLayoutListener(this)
                    } else {
                        obs.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
    }

    /**
     * Centers with or without animation, then zooms. The default level of 18 is the maximum set in
     * prepareMap.
     */
    fun planZoom(point: IGeoPoint, animated: Boolean = false, zoomLevel: Double=18.0)
    {
        if (animated)
            map.controller.animateTo(point)
        else
            map.controller.setCenter(point)
        map.controller.zoomTo(zoomLevel)
    }

    /**
     * Starts from reversed extremes so the first point sets all four edges. Points (48.1, 11.5)
     * and (47.9, 12.0) give north 48.1, south 47.9, east 12.0, west 11.5. Values outside ±90 or
     * ±180 are clamped. An empty list returns the starting values unchanged.
     */
    fun getBoundingBox(otherGeoPoints: List<IGeoPoint>) : BoundingBox
    {
        var north = -90.0
        var south = 90.0
        var west = 180.0
        var east = -180.0

        otherGeoPoints.forEach {
            if (it.latitude > north)
                north = it.latitude
            if (it.latitude < south)
                south = it.latitude
            if (it.longitude > east)
                east = it.longitude
            if (it.longitude < west)
                west = it.longitude
        }

        val res = BoundingBox(if (north>90) 90.0 else north, if (east>180) 180.0 else east,
            if (south<-90) -90.0 else south,if (west < -180) -180.0 else west)
        return res
    }

    /**
     * Clears the recorded polyline and every "Foto" marker. Emptying drawnPoiIds lets later
     * updates draw the pois again, and the shared recording data is reset.
     */
    open fun resetRecordedPath()
    {
        recordedPath.setPoints(listOf())
        map.overlays.remove(recordedPath)
        map.invalidate()
        map.overlays.filter { it is Marker && it.title == "Foto" }.let { map.overlays.removeAll(it) }
        drawnPoiIds.clear()
        AppLiveData.recordingLiveData.reset()
    }

    open fun drawRecordedPath(recTour: RecordedTour)
    {
        // A new polyline is built on each update, and the old one is removed first so only one
        // stays on the map.
        map.overlays.remove(recordedPath)
        recordedPath = Polyline()
        recordedPath.apply {
            setWidth(8.5f)
            color = ContextCompat.getColor(context!!, recordingColor)
            isGeodesic = true
        }
        recordedPath.setPoints(recTour.points.map { GeoPoint(it.latitude, it.longitude) })
        // Index 0 puts the path beneath markers and the location overlay.
        map.overlays.add(0, recordedPath)
        Logger.logDebug("drawing for ${recordedPath.points.size} points")
        map.invalidate()
    }

    /**
     * The thresholds are raw pixels and pixels per second. A fling that drifts more than 250 px
     * sideways is ignored. Otherwise a vertical travel over 120 px at more than 200 px/s raises or
     * lowers the panel, and only when it isn't already in that state.
     */
    inner class ShowHidePanelGestureDetector : GestureDetector.SimpleOnGestureListener() {
        private val SWIPE_MIN_DISTANCE = 120
        private val SWIPE_MAX_OFF_PATH = 250

        private val SWIPE_THRESHOLD_VELOCITY = 200

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            try {
                if (Math.abs(e1.x - e2.x) > SWIPE_MAX_OFF_PATH) {
                    return false
                }

                if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // bottom to top
                    if (!sliderUp) {
                        makeSlide()
                    }
                } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // top to bottom
                    if (sliderUp) {
                        makeSlide()
                    }
                }
            } catch (e: Exception) {
            }

            // Returning false leaves the touch event unconsumed.
            return false
        }
    }

    // hook for subclasses, called after the top slider content has been added
    open fun onTopContentAdded() {

    }

    /**
     * These keys are read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("de.rother.sliderUp", sliderUp)
        if (imagePath != null)
            outState.putString("cameraImagePath", imagePath)
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The value saved in onSaveInstanceState was already read in onViewCreated; without saved
        // state the current value is kept.
        sliderUp = savedInstanceState?.getBoolean("de.rother.sliderUp") ?: sliderUp
    }

    /**
     * Each call registers a new observer. Once the connection comes back, the refreshable reloads
     * its data and the map is redrawn so it fetches tiles again.
     */
    override fun observeNetworkForRefresh(refreshable: IRefreshable) {
        AppLiveData.networkLiveData.observe(this, object : Observer<ConnectionInfo> {
            override fun onChanged(connInfo: ConnectionInfo?) {
                if (connInfo != null && connInfo.isConnected) {
                    Logger.logDebug("Connection refreshed, fetching data for ${this@BaseMapFragment}")
                    refreshable.refresh()
                    map.invalidate()
                } else Logger.logDebug("Connection refreshed, but no internet for ${this@BaseMapFragment}")
            }
        })
    }

    override fun onRecordingLocationChanged(location: Location?, firstPoint: Boolean) {
        Log.i("RecordingForeground", "showingPath")
    }

    override fun onRecordingStateChanged() {

    }

    /**
     * An existing overlay without a provider gets a new one. The call returns early when the
     * compass is already in the requested state. Otherwise a missing overlay is created, added to
     * the map once, and switched on or off.
     */
    fun switchCompassOverlay(enable: Boolean) {
        if (compassOverlay != null && compassOverlay!!.orientationProvider == null) {
            compassOverlay!!.setOrientationProvider(InternalCompassOrientationProvider(context))
        }

        if (!enable && (compassOverlay == null || !compassOverlay!!.isCompassEnabled))
            return

        if (enable && (compassOverlay?.isCompassEnabled == true))
            return

        if (compassOverlay == null) {
            // Every sensor change passes the latest orientation to the location overlay, so its
            // direction arrow turns with the device.
            compassOverlay = CompassOverlay(getAppContext(), object : InternalCompassOrientationProvider(getAppContext()) {
                override fun onSensorChanged(event: SensorEvent?) {
                    super.onSensorChanged(event)
                    myLocationoverlay?.setOrientation(lastKnownOrientation)
                }
            }, map)
            compassOverlay!!.setPointerMode(false)
        }

        if (!map.overlays.contains(compassOverlay))
            map.overlayManager.add(compassOverlay)

        if (enable)
            compassOverlay!!.enableCompass()
        else {
            compassOverlay!!.disableCompass()
        }
        map.invalidate()
    }
}
