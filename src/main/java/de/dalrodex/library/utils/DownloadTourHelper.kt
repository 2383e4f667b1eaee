/*
 * Downloads a tour for offline use: the tour record, optionally its route geometry with the map
 * tile archives, its rich content images, and the POI list with each POI's images. Each finished
 * request calls partDone, which raises a shared progress counter under a lock. The progress
 * maximum starts at five and grows as tile URLs and POIs become known. When progress equals the
 * maximum and nothing has failed, the tour is recorded as downloaded and the user or delegate is
 * told. Every failure goes through downloadingFailed, which reports only once and sets the failed
 * flag that the tile loops check, and downloadMapsOnly reuses that flag and the dialog field for
 * tiles alone.
 */
package de.dalrodex.library.utils

import android.content.DialogInterface
import android.app.ProgressDialog
import android.graphics.drawable.Drawable

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cz.jalmevel.util.Toasts

import de.dalrodex.library.R
import de.dalrodex.library.getAppContext
import de.dalrodex.library.components.PoiRepository
import de.dalrodex.library.components.TourRepository
import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.PoiShorten
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.model.Tour
import de.dalrodex.library.network.MediaStorage

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.jetbrains.anko.coroutines.experimental.POOL

/**
 * Without a delegate, progress and errors reach the user through the dialog, toasts and an error
 * dialog. With a delegate, the dialog is never shown but its progress and max still do the step
 * counting, and only the delegate callbacks report the outcome.
 */
class DownloadTourHelper(val activity: FragmentActivity, private val downloadDelegate: IDownloadTourHelperDelegate? = null) {

    /**
     * Only ever set to true, on any failure or on cancel, so one instance serves a single download
     * attempt.
     */
    var failed = false

    // one step each for the tour, its geometry, its rich content, the tour images and the POI list
    var dialog: ProgressDialog =
            ProgressDialog(activity, R.style.AppMyCompatAlertDialogStyle).apply {
                progress = 0
                max = 5
                setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                setCancelable(false)
                setMessage(activity.getString(R.string.downloading_tour))
                // Cancel goes through downloadingFailed, so the failed flag blocks any later
                // success report from steps still running.
                setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { d, _ ->
                    downloadingFailed()
                    d.dismiss()
                }
            }


    /**
     * Lock that guards progress updates in partDone, separate from the lock used in
     * downloadingFailed.
     */
    val sync = Any()

    fun downloadTour(id: Int, loadWithPrivateData: Boolean, withGeometryAndMaps: Boolean = true) {
        InternetCheckHelper.checkInternet(activity)

        if (downloadDelegate == null) {
            dialog.show()
        }

        // Each top-level observer counts exactly one step on success, matching the base maximum of
        // five.
        var observerOnce: Observer<Resource<Tour>> = Observer {
            if (it.successAndData()) {
                partDone(id, "tModel.getTour()")
            } else {
                downloadingFailed("[FAILED] tModel.getTour() response: $it")
            }
        }

        i("downloading getTour")
        TourRepository.loadTour(id).observeOnce(observerOnce)

        if (withGeometryAndMaps) {
            i("downloading getGeometry")
            var observerOnce: Observer<Resource<List<Point>>> = Observer {
                if (it.successAndData()) {
                    it.data?.let {
                        val urls = TileHelper.getGeofabrikTileUrlsForTour(it)

                        i("adding geometry (${dialog.max} + ${urls.size})")
                        // The maximum is raised before partDone counts the geometry step; for 3
                        // tile archives it goes from 5 to 8.
                        dialog.max += urls.size


                        partDone(id, "tModel.getGeometry()")

                        // Tiles download one after another on a background pool, each counting one
                        // step; once failed is set, the remaining iterations only call
                        // downloadingFailed, which then just logs.
                        GlobalScope.async(POOL) {
                            for ((cannonical, url) in urls) {
                                if (failed) {
                                    downloadingFailed("[FAILED] downloadMapZipSync::failed == true (failed before)")
                                } else if (TileHelper.downloadMapZipSync(cannonical, url)) {
                                    partDone(id, "downloadMapZipSync($cannonical, $url)")
                                } else {
                                    downloadingFailed("[FAILED] downloadMapZipSync($cannonical, $url)")
                                }
                            }
                        }
                    }


                } else {
                    downloadingFailed("[FAILED] tModel.getGeometry() response: $it")
                }
            }
            TourRepository.loadGeometry(id).observeOnce(observerOnce)
        } else {
            // The geometry step is still counted when it is skipped, so the base of five can be
            // reached.
            partDone(id, "tModel.getGeometry() not needed")
        }

        i("downloading getTourRichContent")
        var o: Observer<Resource<List<RichContent>>> = Observer {
            if (it.successAndData()) {
                // downloadImages counts its own step (tour images) when the last image loads,
                // apart from the rich content step counted below.
                it.data?.let { downloadImages(it.filter { it.type == "image" }, id) }

                partDone(id, "tModel.getTourRichContent()")
            } else {
                downloadingFailed("[FAILED] tModel.getTourRichContent() response: $it")
            }
        }
        TourRepository.loadTourRichContent(id, true).observeOnce(o)

        i("downloading getPois")
        var observerOnce3: Observer<Resource<List<PoiShorten>>> = Observer {
            if (it.successAndData()) {
                it.data?.let {

                    i("adding pois (${dialog.max} + ${it.size})")
                    // Each POI adds one step, which that POI's downloadImages call counts; with 3
                    // tiles and 2 POIs the maximum becomes 10.
                    dialog.max += it.size

                    partDone(id, "tModel.getPois()")

                    for (poi in it) {
                        var o2: Observer<Resource<List<RichContent>>> = Observer {
                            if (it.successAndData()) {

                                it.data?.let { downloadImages(it.filter { it.type == "image" }, id) }


                            } else {
                                downloadingFailed("[FAILED] pModel.poiRichContent(${poi.id}) response: $it")

                            }
                        }
                        // The POI observer calls no partDone itself; the step for this POI comes
                        // only from downloadImages.
                        PoiRepository.loadPoiRichContent(id, poi.id).observeOnce(o2)
                    }
                }

            } else {
                downloadingFailed("[FAILED] tModel.getPois() response: $it")

            }
        }
        PoiRepository.loadPois(id).observeOnce(observerOnce3)
    }


    /**
     * Counts one step once every image in the list has loaded, or at once for an empty list.
     */
    fun downloadImages(richContentsPhotos: List<RichContent>, id: Int) {
        i("downloading images")

        // The check only reports; it does not return, so the images are still requested.
        if (failed) {
            downloadingFailed("[FAILED] downloadImages::failed == true (failed before)")
        }

        // Counter starts at the list size and is decremented in each success callback.
        var counter = richContentsPhotos.size
        if (counter == 0) {
            partDone(id, "downloadImages() not needed")
        }

        for (content in richContentsPhotos) {
            val imageUrl = MediaStorage.getImageUrl(content.imagekey)
            downloadImage(imageUrl, object : RequestListener<Drawable> {
                var retryCnt = 0

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    synchronized(counter) {
                        counter--
                        if (counter == 0) {
                            partDone(id, "downloadImages()")
                        }
                    }
                    // Returning true tells Glide the listener has handled the result, so no target
                    // is updated.
                    return true
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    // This allows the first attempt plus four retries with the same listener, so
                    // retryCnt is shared across them. After the last failure, the download is
                    // reported as failed.
                    if (retryCnt++ < 4) {
                        downloadImage(imageUrl, this)
                        i("[FAILED] retrying image download for $imageUrl")
                    } else {
                        downloadingFailed("[FAILED] downloadImage from $imageUrl")

                    }
                    return true
                }
            })
        }
    }

    private fun downloadImage(imageUrl: String, listener: RequestListener<Drawable>) {
        // Requests go through the application context, so they do not depend on the activity's
        // lifecycle.
        GlideUtils.fetch(imageUrl, listener, GlideApp.with(getAppContext()))
    }


    /**
     * Called once per finished step, from the observers, the tile loop and image callbacks;
     * completion needs progress equal to the current max and no failure.
     */
    fun partDone(id: Int, msg: String? = null) {
        i("[DONE] $id, $msg")
        synchronized(sync) {
            dialog.progress += 1
            i("dialog.progress(${dialog.progress}) == dialog.max(${dialog.max})")
            if (dialog.progress == dialog.max && !failed) {
                // Recording the tour as downloaded happens only here, once all counted steps are
                // done.
                DownloadedUtils.addTourDownloaded(id)

                if (downloadDelegate == null) {
                    Toasts.showShortToast(getAppContext().getString(R.string.succesfully_download))
                }

                downloadDelegate?.successDownload(this)

                // The dialog is only showing when no delegate was given.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * The first call cancels the dialog and reports the error; calls after that only log because
     * failed is already true.
     */
    fun downloadingFailed(msg: String? = null) {
        iNotNull(msg)

        // Locks on the helper itself, so concurrent failures from the pool and the main thread
        // report only once.
        synchronized(this) {
            if (!failed) {
                dialog.cancel()

                // Callers include the background tile loop, so the dialog or delegate call is
                // moved to the UI thread.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (downloadDelegate == null) {
                            activity.showOkDialog(activity.getString(R.string.error_download), activity.getString(R.string.error_download_content)).apply {
                                getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getMyColor(R.color.rotherRed));
                            }
                        } else {
                            downloadDelegate.failedDownload(this@DownloadTourHelper)
                        }
                    }
                })
            }
            failed = true
        }
    }

    /**
     * Downloads only the tile archives for the given route points, with a new dialog sized to the
     * number of tiles; it does not record the tour as downloaded.
     */
    fun downloadMapsOnly(routePoints: List<Point>) {
        val urls = TileHelper.getGeofabrikTileUrlsForTour(routePoints)

        dialog =
                ProgressDialog(activity, R.style.AppMyCompatAlertDialogStyle).apply {
                    setCancelable(false)
                    setMessage(activity.getString(R.string.downloading_tour))
                    progress = 0
                    max = urls.size
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    // Cancelling here closes the dialog and sets failed, so the background loop
                    // stops downloading.
                    setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { d, _ ->
                        failed = true
                        Toasts.showShortToast("Failed")
                        d.dismiss()
                    }
                }

        dialog.show()

        // This local lock shadows the field, so tile progress here is guarded separately from
        // partDone.
        val sync = Any()
        GlobalScope.async(POOL) {
            for ((cannonical, url) in urls) {
                // A failed tile is not counted, so the success toast does not appear after a
                // failure was reported.
                if (failed || !TileHelper.downloadMapZipSync(cannonical, url)) {
                    downloadingFailed("[FAILED] downloadMapsOnly()")
                    continue
                }

                synchronized(sync) {
                    dialog.progress += 1
                    // With 4 tiles the success toast appears after the fourth tile is counted, and
                    // the dialog then closes.
                    if (dialog.progress == dialog.max) {
                        Toasts.showShortToast(activity.getString(R.string.succesfully_download_maps))
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }
}
