/*
 * Downloads a tour for offline use: its data, geometry, map tile archives, points of interest and
 * every image in the tour's and each point's rich content. Each request reports one finished part
 * to partDone or a failure to downloadingFailed. The dialog's max starts at five fixed parts and
 * grows by one per tile archive and one per point of interest once those lists arrive. The tour is
 * marked as downloaded only when progress equals max and no failure has been seen. With a
 * delegate, no dialog or toast appears and the delegate gets the outcome instead.
 */
package de.dalrodex.rother_touren.utils

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cz.jalmevel.util.Toasts

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.PoiRepository
import de.dalrodex.rother_touren.components.TourRepository
import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.network.MediaStorage

import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.coroutines.experimental.POOL

class DownloadTourHelper(val activity: FragmentActivity, private val downloadDelegate: IDownloadTourHelperDelegate? = null){

    /**
     * Lock for partDone, so that the progress increment and the completion check happen as one
     * step.
     */
    val sync: Any = Object()
    /**
     * Set by the first failure and never cleared, so the first failure makes the whole download
     * fail. Tile loops and image downloads check it to report failure instead of finishing.
     */
    var failed = false

    /**
     * The five base parts are the tour, the geometry, the tour rich content, the tour images as
     * one part, and the list of points of interest. Cancelling counts as a failure.
     */
    var dialog: ProgressDialog = ProgressDialog(activity, R.style.AppMyCompatAlertDialogStyle)
                                            .also { it.progress = 0
                                                it.max = 5
                                                it.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                                it.setCancelable(false)
                                                it.setMessage(activity.getString(R.string.downloading_tour))
                                                it.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { dialog, _ ->
                                                    downloadingFailed()
                                                    dialog.dismiss()
                                                }
                                                }

    //will download everything: Tour, images, TileHelper files
    fun downloadTour(tourId: Int, loadWithPrivateData: Boolean, withGeometryAndMaps: Boolean = true) {

        InternetCheckHelper.checkInternet(activity)

        // Without a delegate, the dialog is the only progress feedback.
        if (downloadDelegate == null){
            dialog.show()
        }

        i("downloading getTour")
        TourRepository.loadTour(tourId).observeOnce(Observer {
            when{
                it.successAndData() -> {
                    partDone(tourId, "tModel.getTour()")
                }
                else -> {
                    downloadingFailed("[FAILED] tModel.getTour() response: " + it)
                }
            }
        })

        // Without geometry and maps, the geometry part is still counted, so the base count of five
        // can be reached.
        if (withGeometryAndMaps){
            i("downloading getGeometry")
            TourRepository.loadGeometry(tourId).observeOnce(Observer {
                when{
                    it.successAndData() -> {
                        it?.data?.let { geometry ->

                            val url2File = TileHelper.getGeofabrikTileUrlsForTour(geometry)
                            i("adding geometry (${dialog.max} + ${url2File.size})")
                            // Adds one part per tile archive before the geometry part is counted.
                            // Example: 3 archives raise max from 5 to 8.
                            dialog.max += url2File.size

                            partDone(tourId, "tModel.getGeometry()")

                            // Downloads the tiles one after another on a background pool. After a
                            // failure, each remaining tile is reported as failed and not
                            // downloaded.
                            async(POOL) {
                                url2File
                                        .forEach { (strUrl, file) ->
                                            when {
                                                failed -> downloadingFailed("[FAILED] downloadMapZipSync::failed == true (failed before)")
                                                TileHelper.downloadMapZipSync(strUrl, file) -> partDone(tourId, "downloadMapZipSync($strUrl, $file)")
                                                else -> downloadingFailed("[FAILED] downloadMapZipSync($strUrl, $file)")
                                            }
                                        }
                            }
                        }
                    }
                    else -> {
                        downloadingFailed("[FAILED] tModel.getGeometry() response: " + it)
                    }

                }
            })

        }else{
            partDone(tourId, "tModel.getGeometry() not needed")
        }

        i("downloading getTourRichContent")
        TourRepository.loadTourRichContent(tourId, true).observeOnce(Observer {
            when{
                it.successAndData() -> {
                    it?.data?.let {
                        // Only entries of type "image" are fetched. downloadImages counts as one
                        // extra part, whether or not there are any images.
                        downloadImages(it.filter { it.type == "image" }, tourId)
                    }
                    partDone(tourId, "tModel.getTourRichContent()")
                }
                else -> {
                    downloadingFailed("[FAILED] tModel.getTourRichContent() response: " + it)
                }
            }
        })

        i("downloading getPois")
        PoiRepository.loadPois(tourId).observeOnce(Observer {
            when{
                it.successAndData() -> {
                    it?.data?.let {
                        i("adding pois (${dialog.max} + ${it.size})")
                        // Adds one part per point of interest, because each one's rich content
                        // ends in exactly one downloadImages call. Example: 4 points raise max by
                        // 4.
                        dialog.max += it.size
                        partDone(tourId, "tModel.getPois()")

                        it.forEach {poiShorten ->
                            PoiRepository.loadPoiRichContent(tourId, poiShorten.id).observeOnce(Observer {
                                when {
                                    it.successAndData() -> {
                                        it?.data?.let {
                                            it.filter { it.type == "image" }.let {
                                                // A point with no images still counts one part,
                                                // through the "not needed" branch in downloadImages.
                                                downloadImages(it, tourId)
                                            }
                                        }
                                    }
                                    else -> downloadingFailed("[FAILED] pModel.poiRichContent(${poiShorten.id}) response: " + it )
                                }
                            })
                        }
                    }
                }
                else -> {
                    downloadingFailed("[FAILED] tModel.getPois() response: " + it)
                }
            }
        })
    }

    /**
     * Reports exactly one part for the whole list: at once if the list is empty, otherwise when
     * the last image has loaded. A failed image reports a failure instead, so the part is never
     * counted.
     */
    fun downloadImages(richContentsPhotos: List<RichContent>, id: Int){

        i("downloading images")
        // Only reports the earlier failure. The images are still requested after this.
        if (failed){
            downloadingFailed("[FAILED] downloadImages::failed == true (failed before)")
        }

        // Counts down as images finish. The image that brings it to zero reports the part.
        var remaining = richContentsPhotos.size
        if (remaining == 0){
            partDone(id, "downloadImages() not needed")
        }

        richContentsPhotos.forEach { photo ->
            val url = MediaStorage.getImageUrl(photo.imagekey)
            downloadImage(url, object : RequestListener<Drawable> {
                // Per-image retry counter. The checks run with retryCnt at 0, 1, 2 and 3, so there
                // are four retries. The fifth failed attempt (one first try plus four retries)
                // reports a failure.
                var retryCnt = 0
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    if (retryCnt++ < 4){
                        downloadImage(url, this)
                        i("[FAILED] retrying image download for $url")
                    }else{
                        i("[FAILED] downloadImage from $url")
                        downloadingFailed("[FAILED] downloadImage from $url")
                    }
                    // Returning true tells Glide that the listener handled the event, so no target
                    // gets the result.
                    return true
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    synchronized(remaining) {
                        if (--remaining == 0){
                            partDone(id, "downloadImages()")
                        }
                    }
                    // The image is only fetched to get it cached, so the listener takes the result
                    // and no view gets it.
                    return true
                }
            })
        }
    }

    private fun downloadImage(url: String, requestListener: RequestListener<Drawable>) {
       GlideUtils.fetch(url, requestListener, GlideApp.with(activity))
    }

    /**
     * Called from observer callbacks and from the background tile loop, so the lock keeps
     * increment and check together.
     */
    fun partDone(id: Int, msg: String? = null) {
        i("[DONE] $id, $msg")
        synchronized(sync) {

            dialog.progress ++
            i("dialog.progress(${dialog.progress}) == dialog.max(${dialog.max})")
            // Equality is checked after each increment. This is the only place where the download
            // is marked complete and success is reported.
            if (dialog.progress == dialog.max && !failed) {
                DownloadedUtils.addTourDownloaded(id)

                if(downloadDelegate == null){
                    // The toast uses the application context, so it does not need the activity.
                    Toasts.showShortToast(getAppContext().getString(R.string.succesfully_download))
                }

                downloadDelegate?.successDownload(this)

                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Locks on the helper itself, not on sync. Only the first call cancels the dialog and notifies
     * the user or the delegate. Later calls only log their message.
     */
    fun downloadingFailed(msg: String? = null) {
        iNotNull(msg)
        synchronized(this) {
            if (!failed) {

                dialog.cancel()
                // Callers can be on a background thread, so dialog creation and the delegate
                // callback are moved to the UI thread.
                activity.runOnUiThread {
                    if (downloadDelegate == null){
                        showOkDialog(activity, activity.getString(R.string.error_download), activity.getString(R.string.error_download_content))
                                .getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(getMyColor(activity, R.color.rotherRed))
                    }else{
                        downloadDelegate.failedDownload(this)
                    }
                }
            }
            // Set after the check, so every later call skips the notification.
            failed = true
        }
    }

    /**
     * Downloads only the tile archives for the given route points. It replaces dialog with a new
     * one whose max is the archive count. Example: 6 archives give max 6.
     */
    fun downloadMapsOnly(routePoints: List<Point>) {
        val url2File = TileHelper.getGeofabrikTileUrlsForTour(routePoints)

        dialog = ProgressDialog(activity, R.style.AppMyCompatAlertDialogStyle)
                .also { it.setCancelable(false)
                    it.setMessage(activity.getString(R.string.downloading_tour))
                    it.progress = 0
                    it.max = url2File.size
                    it.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    it.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { dialog, _ ->
                        Toasts.showShortToast("Failed")
                        downloadingFailed()
                        dialog.dismiss()
                    }
                    it.show()
                }


        // Lock for this run only. It is separate from sync, and partDone is not used here.
        val uiSync = Object()
        async(POOL) {
            url2File.forEach{
                // After a failure, the check short-circuits, so no more archives are downloaded.
                // Each one left over reports failure.
                if (failed || TileHelper.downloadMapZipSync(it.key, it.value).not()){
                    downloadingFailed("[FAILED] downloadMapsOnly()")
                }
                synchronized(uiSync){
                    // Counted for failed archives too, so the dialog progress still moves forward.
                    // Success is only shown if nothing failed.
                    ++dialog.progress
                    if (dialog.progress == dialog.max && !failed) {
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
