/*
 * Downloads one guide for offline use: it loads the guide's tour list and guide detail, downloads
 * each tour one at a time on worker threads, fetches and stores each tour's geometry while
 * gathering map tile URLs, downloads those tiles once every tour's geometry is in, and loads the
 * guide's images. Each finished part calls a *Done method that bumps a counter, and progress()
 * turns the counters into a 0–100 value shown in a progress dialog that opens when the helper is
 * built. Reaching 100 records the guide as downloaded and reports success to the delegate. The
 * first failure from any part closes the dialog, shows an error and reports failure, and the
 * failed flag stops tour and image downloads that have not yet started.
 */
package de.dalrodex.library.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import cz.jalmevel.util.Toasts
import de.dalrodex.library.Application
import de.dalrodex.library.R
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.components.TourRepository
import de.dalrodex.library.experimental.EternalStatus
import de.dalrodex.library.google.Status
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.network.MediaStorage
import de.dalrodex.library.network.RestClientObject
import java.util.concurrent.Semaphore
import kotlin.concurrent.thread
import org.jetbrains.anko.coroutines.experimental.bg
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the delegate of each DownloadTourHelper it creates, so tour results come back through
 * successDownload and failedDownload; downloadDelegate, when given, hears only the outcome of the
 * whole guide.
 */
class DownloadGuideHelper(val activity : FragmentActivity, val downloadDelegate : IDownloadGuideHelperDelegate? = null): IDownloadTourHelperDelegate {
    /**
     * Progress counters: tourCnt counts tours finished by DownloadTourHelper, geoCnt counts tours
     * whose geometry is stored, and tileCnt counts tile archives downloaded; guideCnt and imageCnt
     * are set to 1 once their single step is done.
     */
    var tourCnt = 0
    var geoCnt = 0
    var tileCnt = 0
    var guideCnt = 0
    var imageCnt = 0
    /**
     * Number of tours returned for the guide; progress() divides the tour and geometry shares by
     * it, and geoDone compares geoCnt against it.
     */
    var totalTours = 0
    var totalProgress = 0
    var guideId : Int? = null
    /**
     * Set by the first downloadingFailed call and never cleared, so one helper serves a single
     * download attempt.
     */
    var failed = false
    val dialog : ProgressDialog
    /**
     * Maps tile key to download URL, filled from each stored geometry; a tile reached by several
     * tours is kept once. Writes from geometry callbacks lock on the map itself.
     */
    val mapTilesDictionary = mutableMapOf<String, String>()

    // Lets only one tour download run at a time.
    internal val SEAMPHORE = Semaphore(1)

    /**
     * Builds and shows the dialog at construction, so creating the helper puts it on screen; back
     * presses and outside taps can't close it, only the cancel button.
     */
    init {
        dialog = ProgressDialog(activity, R.style.AppMyCompatAlertDialogStyle)

        val titleView = LayoutInflater.from(activity).inflate(R.layout.dialog_title_progress, null)
        dialog.setCustomTitle(titleView)
        dialog.setProgress(0)
        dialog.max = 100
        dialog.setCancelable(false)
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // Cancel stops all REST calls in flight and then takes the normal failure path, which
        // dismisses the dialog and notifies the delegate.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { _, _ ->
            RestClientObject.cancelAll()
            downloadingFailed()
        }

        dialog.show()
    }

    fun downloadGuide(guideId : Int, loadWithPrivateData: Boolean) {
        this.guideId = guideId
        Application.globalViewModel.actualGuideId.value = guideId

        TourRepository.loadTours(guideId).observeOnce(Observer {
            if (it.successAndData()) {
                it?.data?.let {
                    i("[INFO] estimate tiles: ${
                        this.getEstimateZipTilesNumber(
                            tourStartingPointsList = it.map { tour -> tour.startpoint })
                    }")
                    i("[INFO] estimate tile size = ${
                        this.getEstimateMapSizeKB(
                            tourStartingPointsList = it.map { tour -> tour.startpoint })
                    }")
                    // Set before any tour or geometry work starts, so their progress shares divide
                    // by the real tour count.
                    totalTours = it.size
                    i("[INFO] tours size = $totalTours")

                    val gModel = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
                    gModel.setLoadWithPrivateData(loadWithPrivateData)
                    gModel.setGuideId(guideId)
                    gModel.setGuideSku("sku")

                    gModel.guideDetail.observeOnceContainer(Observer { container ->
                        Extensions.lets(container?.getGuide(), container?.getRichContent()
                        ) { guide, richContent ->
                            guideDone()
                            // One thread per element id; each blocks on the semaphore and keeps
                            // the permit until successDownload or failedDownload releases it, so
                            // tours run one after another, in whatever order the threads win the
                            // permit.
                            guide.elementIds.forEachIndexed { index, tourID ->
                                thread(
                                    start = true,
                                    name = index.toString()
                                ) {
                                    SEAMPHORE.acquire()
                                    // After a failure no download starts, so the permit is
                                    // released at once and the threads still waiting go on.
                                    if (!failed) {
                                        // The tour helper is created and started on the UI thread;
                                        // geometry and maps are left out because downloadGeometry
                                        // and downloadAllMapTiles fetch them here.
                                        activity.runOnUiThread {
                                            i("downloading tour $tourID")
                                            DownloadTourHelper(activity, this).downloadTour(
                                                id = tourID,
                                                loadWithPrivateData = loadWithPrivateData,
                                                withGeometryAndMaps = false
                                            )
                                        }
                                    } else {
                                        SEAMPHORE.release()
                                    }
                                }
                            }
                            // Geometry and images start right away, in parallel with the queued
                            // tour threads.
                            downloadGeometry(guide.elementIds)
                            downloadImages(richContent.filter { it.type == "image" }, activity)
                        } ?: downloadingFailed(
                            "[FAILED] gModel.guideDetail response: $container",
                            container?.statusE == EternalStatus.ERROR_NO_INTERNET
                        )
                    })

                }
            } else {
                // A failed tour list ends the download before the guide detail is requested; a
                // connection error picks the no-internet dialog.
                downloadingFailed(
                    "[FAILED] tModel.getTour() response: $it",
                    it?.status == Status.ERROR_NO_CONNECTION
                )
            }
        })
    }

    /**
     * Enqueues one geometry request per element id from a background task; any network failure,
     * error response or empty body fails the whole guide.
     */
    fun downloadGeometry(elementIds : List<Int>) {
        // POOL
        bg {
            elementIds.forEachIndexed { _, id ->
                RestClientObject.CLIENT_AMAZON_S3.getGeometryG(id).enqueue(object : Callback<List<Point>> {
                    override fun onFailure(call: Call<List<Point>>, t: Throwable) {
                        downloadingFailed()
                    }

                    override fun onResponse(call: Call<List<Point>>, response: Response<List<Point>>?) {
                        if (response?.isSuccessful == true) {
                            response.body()?.let {
                                // POOL
                                bg {
                                    // Tags each point with its tour, then replaces that tour's
                                    // stored points, so downloading again does not duplicate them.
                                    it.forEach { point -> point.tourId = id }
                                    Application.DB.pointDao().run {
                                        deleteAllPoitForTour(id)
                                        insert(*it.toTypedArray())
                                    }

                                    // Geometry responses can finish on several background tasks at
                                    // once, so the shared tile map is written under its lock.
                                    synchronized(mapTilesDictionary) {
                                        mapTilesDictionary.putAll(TileHelper.getGeofabrikTileUrlsForTour(it))
                                    }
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

    /**
     * Starts a Glide load for every image that has a key; the shared counter counts down on each
     * success until the last one marks images done.
     */
    fun downloadImages(richContentsPhotos: List<RichContent>, activity: Activity) {
        var counter = richContentsPhotos.size
        if (counter == 0) imagesDone()

        for (richContentPhoto in richContentsPhotos) {
            // Stops queueing image loads after any failure; loads already started still report
            // back.
            if(failed) {
                return
            }
            richContentPhoto.imagekey?.let {
        val requestListenerDrawable = object: RequestListener<Drawable> {
        // Returning true from either callback tells Glide the listener handled the result, so
        // Glide doesn't pass it on to the target.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            downloadingFailed()
            return true
        }

        override fun onResourceReady( resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // counter starts at the number of rich-content images, so imagesDone runs only after
            // the last image loads. With no images imagesDone runs before the loop instead.
            synchronized(counter) {
                if (--counter == 0) imagesDone()
            }
            return true
        }
    }

    val url = MediaStorage.getImageUrl(it)
    GlideUtils.fetch(url, requestListenerDrawable, GlideApp.with(activity))
            }
        }
    }

    /**
     * Adds weight straight to the dialog's progress rather than going through the counters; at the
     * dialog's max of 100 it runs the same completion steps as progress().
     */
    fun progressBarIncAndCheckDownloadForGuide(weight: Int = 1) {
        dialog?.let {
            it.progress += weight
            i("progressBarIncAndCheckDownloadForGuide: ${it.progress} vs.${it.max} ")
            if (it.progress == it.max) {
                Toasts.showShortToast(it.context.getString(R.string.succesfully_download))
                guideId?.let {
                    DownloadedUtils.addGuideDownloaded(it) { added() }
                }
                if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                    it.dismiss()
                }
            }
        }
    }

    val KOEF : Double = 1.2
    val MAP_SIZE_KB : Int = 25000

    fun getEstimateMapSizeKB(tourStartingPointsList: List<Point>): Int {
        // Unique tile count times the 1.2 factor, times the per-tile size. For example, 2 tiles
        // gives 2*1.2*25000 = 60,000. This is logged only.
        return (getEstimateZipTilesNumber(tourStartingPointsList) * KOEF * MAP_SIZE_KB).toInt()
    }

    /**
     * Counts distinct tile keys over the starting points, asking TileHelper one point at a time;
     * for example, three points where two share a tile key give 2.
     */
    fun getEstimateZipTilesNumber(tourStartingPointsList: List<Point>): Int {
        val hashSet: MutableSet<String> = mutableSetOf<String>()
        tourStartingPointsList.forEach { point ->
            TileHelper.getGeofabrikTileUrlsForTour(listOf(point)).forEach { (string, _) ->
                hashSet.add(string)
            }
        }
        return hashSet.size
    }

    internal fun tileDone(msg: String = "") {
        i("[GUIDE] tileDone() " + msg)
        synchronized(tileCnt) {
            ++tileCnt
        }
        progress()
    }

    private fun geoDone(msg: String = "") {
        i("[GUIDE] geoDone() " + msg)
        synchronized(this) {
            // Once geometry is stored for as many tours as totalTours, the tile map holds all its
            // entries and the tile download starts; the increment and check share one lock so this
            // fires once.
            if (++geoCnt == totalTours)
                downloadAllMapTiles()
        }
        progress()
    }

    private fun tourWithoutGeoDone(msg: String = "") {
        i("[GUIDE] tourDone() " + msg)
        synchronized(tourCnt) {
            ++tourCnt
        }
        progress()
    }

    private fun guideDone(msg: String = "") {
        i("[GUIDE] guideDone() " + msg)
        guideCnt = 1
        progress()
    }

    private fun imagesDone(msg: String = "") {
        i("[GUIDE] imagesDone() " + msg)
        imageCnt = 1
        progress()
    }

    fun progress() {
        synchronized(totalProgress) {
            // Weights sum to 100: guide 1, images 2, tiles 40, geometry 10, tours 47, each scaled
            // by finished over total with integer division. For example, 4 tours with 2
            // downloaded, all 4 geometries stored, 10 of 20 tiles done, guide and images done:
            // 1+2+20+10+23 = 56. An empty tile map keeps the tile share at 0 and avoids dividing
            // by zero.
            totalProgress =
                (guideCnt) + (2 * imageCnt) + (if (mapTilesDictionary.isNullOrEmpty()) 0 else tileCnt * 40 / mapTilesDictionary.size) + (if (totalTours > 0) geoCnt * 10 / totalTours else 0) + (if (totalTours > 0) tourCnt * 47 / totalTours else 0)
        }
        i("[GUIDE] progress =  " + totalProgress)
        dialog?.progress = totalProgress
        // On completion it shows a toast, records the guide as downloaded (its callback reports
        // success through added) and dismisses the dialog; isDestroyed exists only from API 17, so
        // older versions dismiss without the check.
        if(totalProgress == 100) {
            Toasts.showShortToast(activity.getString(R.string.succesfully_download))
            guideId?.let {
                DownloadedUtils.addGuideDownloaded(it) { added() }
            }
            if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Called by a DownloadTourHelper when its tour finishes; counts it and frees the permit so the
     * next waiting thread starts its tour.
     */
    override fun successDownload(downloadHelper : DownloadTourHelper) {
        i("successDownload")
        super.successDownload(downloadHelper)
        tourWithoutGeoDone()
        SEAMPHORE.release()
        i("successDownload released")
    }

    /**
     * A failed tour fails the whole guide, yet the permit is still released, so each waiting
     * thread wakes, sees failed and releases in turn.
     */
    override fun failedDownload(downloadHelper : DownloadTourHelper) {
        i("failedDownload")
        super.failedDownload(downloadHelper)
        downloadingFailed()
        SEAMPHORE.release()
        i("failedDownload released")
    }

    /**
     * Only the first call dismisses the dialog, shows an error on the UI thread and notifies the
     * delegate; later calls just log. noInternetError picks the connection dialog over the generic
     * error.
     */
    fun downloadingFailed(msg: String? = null, noInternetError: Boolean = false) {
        iNotNull(msg)
        synchronized(this) {
            if (!failed) {
                activity.let {
                    dialog?.dismiss()
                    if (noInternetError) {
                        activity.runOnUiThread {
                            it.showNoConnectionToInternetDialog()
                        }
                    } else {
                        activity.runOnUiThread {
                            it.showOkDialog(
                                    activity.getString(R.string.error_download),
                                    activity.getString(R.string.error_download_content)
                            )
                        }
                    } }
                downloadDelegate?.failedDownload(downloadHelper = this)
            }
            failed = true
        }
    }

    /**
     * Runs once the guide is recorded as downloaded and passes success on to the outer delegate.
     */
    fun added() {
        downloadDelegate?.successDownload(downloadHelper = this)
    }

    /**
     * Downloads tiles one after another in a single background task; each success counts toward
     * progress, each failure goes through downloadingFailed, and the loop continues over the
     * remaining tiles either way.
     */
    fun downloadAllMapTiles() {
        i("[INFO] exactly mapTiles: ${mapTilesDictionary.size}")

        // POOL
        bg {
            mapTilesDictionary.forEach { (key, value) ->
                if (TileHelper.downloadMapZipSync(key, value)) {
                    tileDone(key)
                } else {
                    downloadingFailed()
                }
            }
        }
    }
}
