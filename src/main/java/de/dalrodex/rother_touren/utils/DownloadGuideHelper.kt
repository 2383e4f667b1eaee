/*
 * Downloads everything a guide needs for offline use and shows the progress in a modal dialog.
 * downloadGuide loads the guide's tours and detail, then starts three parallel strands: tours,
 * geometries and images. Tours run one at a time, each on its own thread gated by a one-permit
 * semaphore. Geometries are fetched per tour; their tile URLs are merged into a shared map, and
 * the tile zips are downloaded once every geometry has arrived. Each finished step bumps a counter
 * and calls progress(), which turns the counters into a 0–100 value. Reaching 100 records the
 * guide as downloaded and notifies the delegate; the first failure instead dismisses the dialog,
 * shows an error and marks the whole download as failed.
 */
package de.dalrodex.rother_touren.utils

import android.app.Activity
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cz.jalmevel.util.Toasts

import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.GuideViewModel
import de.dalrodex.rother_touren.components.TourRepository
import de.dalrodex.rother_touren.experimental.GuideDetailContainer
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.model.TourShorten
import de.dalrodex.rother_touren.network.MediaStorage
import de.dalrodex.rother_touren.network.RestClientObject

import java.util.concurrent.Semaphore

import kotlin.concurrent.thread

import org.jetbrains.anko.coroutines.experimental.bg

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Constructing this helper immediately shows the progress dialog. The outcome is reported through
 * downloadDelegate as either successDownload or failedDownload, and per-tour results arrive
 * through the IDownloadTourHelperDelegate overrides below.
 */
class DownloadGuideHelper(
    val activity: FragmentActivity,
    val downloadDelegate: IDownloadGuideHelperDelegate? = null
) : IDownloadTourHelperDelegate {

    /**
     * imageCnt and guideCnt are set to 1 when their step finishes. tileCnt, tourCnt and geoCnt
     * count finished items and are scaled against their totals in progress().
     */
    var imageCnt = 0 // 2 units for measuring download progress
    var guideCnt = 0 // 1 unit for measuring download progress
    var tileCnt = 0  // 40 units for measuring download progress
    var tourCnt = 0  // 47 units for measuring download progress
    var geoCnt = 0   // 10 units for measuring download progress

    val dialog: ProgressDialog
    /**
     * Set by downloadGuide. On completion the guide is recorded as downloaded only when this is
     * non-null.
     */
    var guideId: Int? = null

    /**
     * Maps tile URL to file name. It is filled by downloadGeometry and read by
     * downloadAllMapTiles. A URL produced by several tours collapses into one entry, and its size
     * is the denominator of the tile share.
     */
    val mapTilesDictionary = mutableMapOf<String, String>()

    /**
     * Size of the tour list returned by the repository. It is the denominator for the tour and
     * geometry shares, and it decides when geoDone starts the tile downloads.
     */
    var totalTours: Int = 0
    /**
     * Never reset once true. It stops new image requests, and waiting tour threads check it before
     * starting.
     */
    var failed: Boolean = false
    var totalProgress: Int = 0
    /**
     * A single permit, so at most one tour download is in flight at a time.
     */
    val SEAMPHORE = Semaphore(1)

    /**
     * KOEF and MAP_SIZE_KB only feed the size estimate that downloadGuide logs.
     */
    val KOEF = 1.2
    val MAP_SIZE_KB = 25 * 1000

    init {
        dialog = ProgressDialog(activity, R.style.AppMyCompatAlertDialogStyle).apply {
            setCustomTitle(LayoutInflater.from(activity).inflate(R.layout.dialog_title_progress, null))
            setProgress(0)
            max = 100
            setCancelable(false)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            // The cancel button aborts every pending REST call, then goes through the normal
            // failure path, which dismisses the dialog and notifies the delegate.
            setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { _, _ ->
                RestClientObject.cancelAll()
                downloadingFailed()
            }
            show()
        }
    }


    /**
     * Requests each image that has an imagekey. If none have one, the image share is marked done
     * at once.
     */
    fun downloadImages(richContentsPhotos: List<RichContent>, activity: Activity) {
        var counter = richContentsPhotos.count { it.imagekey != null }
        if (counter == 0) imagesDone()
        richContentsPhotos.forEach { richContent ->
            if (failed) return
            richContent.imagekey?.let {
                val urlImage = MediaStorage.getImageUrl(it)
                val requestListener = object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        downloadingFailed()
                        // Returning true tells Glide the event was handled, so the target is not
                        // notified.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // counter starts at the number of photos with an imagekey, so imagesDone
                        // fires once every one of them has loaded.
                        synchronized(counter) {
                            counter --
                            if (counter == 0) imagesDone()
                        }
                        return true
                    }

                }
                GlideUtils.fetch(urlImage, requestListener, GlideApp.with(activity))
            }
        }
    }

    /**
     * Adds weight directly to the dialog's progress. The completion steps run only when progress
     * lands exactly on max.
     */
    fun progressBarIncAndCheckDownloadForGuide(weight: Int = 1) {
        dialog.apply {
            progress += weight
            i("progressBarIncAndCheckDownloadForGuide: $progress vs.$max ")
            if (progress == max) {
                Toasts.showShortToast(context.getString(R.string.succesfully_download))
                guideId?.let {
                    DownloadedUtils.addGuideDownloaded(it, this@DownloadGuideHelper::added)
                }
                // Activity.isDestroyed exists only from API 17, so older devices dismiss without
                // the check.
                if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed) dismiss()
            }
        }
    }

    fun downloadAllMapTiles() {
        i("[INFO] exactly mapTiles: ${mapTilesDictionary.size}")

        // Runs off the UI thread because downloadMapZipSync downloads each tile zip synchronously,
        // one after another.
        bg {
            mapTilesDictionary.forEach {(url, fileName) ->
                if(TileHelper.downloadMapZipSync(url, fileName)) {
                    tileDone(url)
                } else {
                    downloadingFailed()
                }
            }
        }
    }

    private fun tileDone(msg: String = "") {
        i("[GUIDE] tileDone() $msg")
        synchronized(tileCnt) {
            tileCnt += 1
        }
        progress()
    }

    private fun geoDone(msg: String = "") {
        i("[GUIDE] geoDone() $msg")
        synchronized(this) {
            geoCnt += 1
            // Tiles can only be listed after every tour's geometry is merged into
            // mapTilesDictionary. For example, with 3 tours the third geoDone starts the tile
            // download, exactly once.
            if (geoCnt == totalTours) {
                downloadAllMapTiles()
            }
        }
        progress()
    }

    private fun tourWithoutGeoDone(msg: String = "") {
        i("[GUIDE] tourDone() $msg")
        synchronized(tourCnt) {
            tourCnt += 1
        }
        progress()
    }

    private fun guideDone(msg: String = "") {
        i("[GUIDE] guideDone() $msg")
        // Assigned rather than incremented, so a repeated call cannot push the guide share past 1.
        guideCnt = 1
        progress()
    }

    private fun imagesDone(msg: String = "") {
        i("[GUIDE] imagesDone() $msg")
        imageCnt = 1
        progress()
    }

    /**
     * Each share is computed as weight times done divided by total, in integer arithmetic.
     * Example: 3 tours with 2 tours done, all 3 geometries done and 5 of 10 tiles done gives 2 + 1
     * + 20 + 94/3=31 + 10 = 64. If no tile URLs were collected, the tile share stays 0.
     */
    fun progress() {
        synchronized(totalProgress) {
            val imageProgress = 2 * imageCnt
            val guideProgress = 1 * guideCnt
            val tilesProgress =
                if (mapTilesDictionary.isNotEmpty()) (40 * tileCnt / mapTilesDictionary.size) else 0
            val strapiProgress = if (totalTours > 0) (47 * tourCnt / totalTours) else 0
            val geoProgress =  if (totalTours > 0) (10 * geoCnt / totalTours) else 0

            totalProgress =  imageProgress + guideProgress + tilesProgress + strapiProgress + geoProgress
        }

        i("[GUIDE] progress =  $totalProgress")
        dialog.progress = totalProgress
        // The total is exactly 100 only when every share is full, for example 40·10/10 and 47·3/3.
        if (totalProgress == 100) {
            Toasts.showShortToast(activity.getString(R.string.succesfully_download))
            guideId?.let {
                DownloadedUtils.addGuideDownloaded(it, this::added)
            }
            if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed) dialog.dismiss()
        }
    }

    /**
     * Can be called from UI, background and Retrofit callback threads. The block on this lets only
     * the first failure show an error.
     */
    fun downloadingFailed(msg: String? = null, noInternetError: Boolean = false) {
        msg.iNotNull()
        synchronized(this) {
            if (!failed) {
                activity.apply {
                    dialog.dismiss()

                    // The dialogs are posted to the UI thread because callers may run on
                    // background threads.
                    if (noInternetError) this.runOnUiThread {
                        showNoConnectionToInternetDialog()
                    } else this.runOnUiThread {
                        val title = getString(R.string.error_download)
                        val msg = getString(R.string.error_download_content)
                        this@DownloadGuideHelper.activity.showOkDialog(title, msg)
                    }
                    downloadDelegate?.failedDownload(this@DownloadGuideHelper)
                }
            }
            // Set after the block's first run, so later calls skip the dialog and the delegate
            // callback.
            failed = true
        }
    }

    /**
     * Invoked by DownloadedUtils once the guide has been recorded as downloaded. Only then is
     * success reported to the delegate.
     */
    fun added() {
        downloadDelegate?.successDownload(this)
    }

    /**
     * The entry point. It must run where LiveData can be observed, because it observes the tour
     * list and then the guide detail, each once, before any download starts.
     */
    fun  downloadGuide(guideId: Int, loadWithPrivateData: Boolean){
        this.guideId = guideId
        Application.globalViewModel.getActualGuideId().value = guideId
        observeOnce(TourRepository.loadTours(guideId), Observer<Resource<List<TourShorten>?>> { response ->
            when {
                // Inside apply, this is the tour list, so size and map refer to the tours.
                response.successAndData() -> response?.data?.apply {
                    i("[INFO] estimate tiles: ${getEstimateZipTilesNumber(map {it.startpoint})}")
                    i("[INFO] estimate tile size = ${getEstimateMapSizeKB(map {it.startpoint})}")
                    totalTours = size
                    i("[INFO] tours size = $totalTours")

                    // The GuideViewModel is scoped to the activity and configured before
                    // guideDetail is observed.
                    val gModel  = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
                    gModel.apply {
                         this.loadWithPrivateData  = loadWithPrivateData
                         this.guideId = guideId
                         this.guideSku = "sku"
                    }

                    observeOnceContainer(gModel.guideDetail, Observer<GuideDetailContainer> {
                        Extensions.lets(it?.guide, it?.richContent) { guide, richContent ->
                            guideDone()

                            guide.elementIds.forEachIndexed {
                                // Each tour gets its own thread that blocks on the semaphore, so
                                // tours run one after another in acquisition order; a permit is
                                // returned through successDownload or failedDownload, or at once
                                // when the download has already failed.
                                index, tourId ->  thread(name = "$index"){

                                // one tour at a time; released in successDownload/failedDownload,
                                // or below after a failure
                                SEAMPHORE.acquire()

                                // After a failure, waiting threads take a permit, start no tour
                                // and hand the permit back at once.
                                if (!failed) {
                                    activity.runOnUiThread {
                                        i("downloading tour $tourId")
                                        val dth = DownloadTourHelper(activity, this@DownloadGuideHelper)
                                        dth.downloadTour(tourId, loadWithPrivateData, false)

                                    }
                                } else {
                                    SEAMPHORE.release()
                                }
                                }
                            }
                            // Geometry and images start right after the tour threads are spawned,
                            // so all three strands run concurrently.
                            downloadGeometry(guide.elementIds)
                            downloadImages(richContent.filter { it.type == "image" }, activity)
                        }
                            ?: downloadingFailed("[FAILED] gModel.guideDetail response: $it", it?.statusE == Status.ERROR_NO_CONNECTION)
                    })
                }

                else -> downloadingFailed("[FAILED] tModel.getTour() response: $response", response?.status == Status.ERROR_NO_CONNECTION)
            }
        })
    }

    fun getEstimateMapSizeKB(tourStartingPointsList: List<Point>): Int {
        // Multiplies the distinct tile count by KOEF and MAP_SIZE_KB; for
        // example 2 tiles give 2 * 1.2 * 25000 = 60,000.
        return (getEstimateZipTilesNumber(tourStartingPointsList) * this.KOEF * MAP_SIZE_KB).toInt()
    }


    /**
     * Asks TileHelper for tile URLs one start point at a time and counts the distinct keys. For
     * example, 3 start points where two share a tile give 2.
     */
    fun getEstimateZipTilesNumber(tourStartingPointsList: List<Point>): Int {
        val services: MutableSet<String> = mutableSetOf()
        tourStartingPointsList.forEach { pointList ->
            TileHelper.getGeofabrikTileUrlsForTour(listOf(pointList)).map {
                services.add(it.key)
            }
        }
        return services.size
    }


    /**
     * Progress is updated before the permit is released, so the next tour starts only after this
     * one is counted.
     */
    override fun successDownload(downloadHelper: DownloadTourHelper) {
        i("successDownload")
        super.successDownload(downloadHelper)
        tourWithoutGeoDone()
        SEAMPHORE.release()
        i("successDownload released")
    }

    /**
     * downloadingFailed sets failed before the release. The next waiting thread therefore sees it
     * and releases without starting a tour.
     */
    override fun failedDownload(downloadHelper: DownloadTourHelper) {
        i("failedDownload")
        super.failedDownload(downloadHelper)
        downloadingFailed()
        SEAMPHORE.release()
        i("failedDownload released")

    }

    /**
     * Enqueues one asynchronous geometry request per tour from a background task. Each successful
     * response is handled on another background task, because it writes to the database.
     */
    fun downloadGeometry(elementIds: List<Int>) {
        bg {
            for (tourId in elementIds) {

                RestClientObject.CLIENT_AMAZON_S3.getGeometryG(tourId).enqueue(object : Callback<List<Point>> {
                    override fun onFailure(call: Call<List<Point>>?, t: Throwable?) {
                        downloadingFailed()
                    }
                    override fun onResponse(call: Call<List<Point>>?, response: Response<List<Point>>?) {
                        if (response != null && response.isSuccessful) {
                            response.body()?.let {
                                bg {
                                    // The returned points carry no tour link, so each point is
                                    // stamped with the tour id before storing.
                                    it.forEach { p -> p.tourId = tourId }

                                    Application.DB.pointDao().apply {
                                        // Delete-then-insert replaces any geometry stored for this
                                        // tour by an earlier download.
                                        this.deleteAllPoitForTour(tourId)
                                        this.insert(*it.toTypedArray())
                                    }
                                    // Several responses can merge at once, so the dictionary
                                    // itself is the lock. For the same URL, the later put wins.
                                    synchronized(mapTilesDictionary) { mapTilesDictionary.putAll(TileHelper.getGeofabrikTileUrlsForTour(it)) }
                                    geoDone()
                                }
                            } ?: downloadingFailed()
                        } else {
                            downloadingFailed()
                        }
                    }
                })
            }
        }
    }
}
