/*
 * Uploads a locally stored tour to a remote service as a chain of steps: create the tour, upload
 * its route geometry, create one POI for each point that has a local image path, then upload those
 * images. uploadTour stores its inputs in the lateinit fields and shows a progress dialog with a
 * maximum of 4, and each successful step adds one to the progress and calls the next step.
 * createTour and uploadGeo use asynchronous Retrofit callbacks. createPOIs runs blocking calls
 * inside an Anko bg block, and uploadPOIsImages and uploadSuccess continue on that same thread.
 * Any failed step ends in showFailedAlerDialog, while success moves the local database rows onto
 * the new server tour id.
 */
package de.dalrodex.rother_touren.utils

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.util.Base64
import android.util.Log

import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.model.PoiPointForUpload
import de.dalrodex.rother_touren.model.PoiShorten
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.Tour
import de.dalrodex.rother_touren.model.TourContentForUpload
import de.dalrodex.rother_touren.model.TourForUpload
import de.dalrodex.rother_touren.model.TourPoiForUpload
import de.dalrodex.rother_touren.model.TourPointForUpload
import de.dalrodex.rother_touren.network.RestClientObject

import java.io.ByteArrayOutputStream

import okhttp3.ResponseBody

import org.jetbrains.anko.alert
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.progressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadTourHelper {

    /**
     * Tag used for every Log call in this class.
     */
    val TAG = "UploadTourHelper"

    /**
     * Set only by uploadTour, so calling any step method first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: FragmentActivity
    lateinit var tour: Tour
    lateinit var routePoints: List<Point>
    lateinit var pois: List<PoiShorten>

    /**
     * newTourId is the text after "tours/" in the Location header, so ".../tours/42" gives 42.
     */
    var urlOfNewTour: String? = null
    var newTourId: Int? = null
    /**
     * Holds one entry per POI with a non-null imageLocalPath, in the same order as pois.
     */
    val poisForUpload = arrayListOf<TourPoiForUpload>()
    /**
     * Filled in step with poiIndexes, so poiIds[k] is the server id of pois[poiIndexes[k]].
     */
    var poiIds = arrayListOf<Int>()
    /**
     * poiIndexesForUpload[i] is the index into pois of poisForUpload[i].
     */
    private val poiIndexesForUpload = arrayListOf<Int>()
    private val poiIndexes = arrayListOf<Int>()

    /**
     * The maximum of 4 matches the four progress increments made along the chain.
     */
    lateinit var pDialog: ProgressDialog

    var delegate: IUploadTourHelperDelegare? = null

    fun uploadTour(tour: Tour,
                   routePoints: List<Point>,
                   pois: List<PoiShorten>,
                   activity: FragmentActivity,
                   delegate: IUploadTourHelperDelegare? = null) {

        this.delegate = delegate
        this.tour = tour
        this.routePoints = routePoints
        this.pois = pois
        this.activity = activity

        // Anko builds the dialog, and setCancelable(false) keeps it open until a step dismisses
        // it.
        pDialog = activity.progressDialog(message = activity.getString(R.string.uploading))
        pDialog.max = 4
        pDialog.setCancelable(false)
        pDialog.show()

        createTour()
    }

    fun createTour() {

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val android_version = Build.VERSION.RELEASE
        val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
        val versionName = pInfo.versionName
        // Sends the device and app version as manufacturer/model/android/release/…/versionName.
        val userAgent = "$manufacturer/$model/android/$android_version/de.rother.rotherapp/$versionName"

        val attributions = arrayListOf("!@sport/hike")
        val content = TourContentForUpload(false)
        val newTour = TourForUpload(tour.name, content, "hike", attributions, "PUBLIC", userAgent)
        val createCall = RestClientObject.AUTHOTIZED_CLIENT_V5.createLocation(newTour)

        createCall.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // Integer division by 100 accepts every status from 200 to 299.
                if (response.code() / 100 == 2) {

                    urlOfNewTour = response.headers()["Location"]
                    newTourId = urlOfNewTour?.split("tours/")?.get(1)?.toInt()
                    Log.d(TAG, "newTourId " + newTourId)
                    // A missing Location header leaves newTourId null, and the chain stops with
                    // the failure alert.
                    if (newTourId == null) {
                        showFailedAlerDialog()
                    } else {
                        pDialog.setProgress(pDialog.getProgress() + 1)
                        uploadGeo()
                    }

                } else {
                    showFailedAlerDialog()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                t.printStackTrace()
                // Failure ends this step, and the chain goes no further.
                call.cancel()
                showFailedAlerDialog()
            }
        })
    }

    fun uploadGeo() {

        val geo = arrayListOf<TourPointForUpload>()
        // Each route point becomes one geo entry, in route order.
        for (point in routePoints) {
            geo.add(TourPointForUpload(point.y, point.x, point.y, point.time))
        }

        // A single point is duplicated so that two entries are sent. An empty route stays empty.
        if (geo.size == 1) {
            geo.add(geo[0])
        }

        // The !! relies on createTour having set newTourId before calling this.
        val uploadGeo = RestClientObject.AUTHOTIZED_CLIENT_V5.uploadGeo(newTourId!!, geo)
        uploadGeo.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() / 100 == 2) {
                    println("XXXX uploadGeo ok ")

                    pDialog.setProgress(pDialog.getProgress() + 1)
                    createPOIs()

                } else {
                    showFailedAlerDialog()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                call.cancel()
                showFailedAlerDialog()
            }
        })
    }

    fun createPOIs() {

        // i is the position in pois and is stored so that the POI's image can be found again
        // later.
        for ((i, poi) in pois.withIndex()) {
            if (poi.imageLocalPath != null) {
                val point = PoiPointForUpload(poi.point.y, poi.point.x)
                val tourPoi = TourPoiForUpload(poi.createdAt, 216, point, TourContentForUpload(true), "Foto", "5", i)
                poisForUpload.add(tourPoi)
                poiIndexesForUpload.add(i)
            }

        }

        // bg moves the blocking execute() calls off the main thread, and uploadPOIsImages runs on
        // this same background thread.
        bg {
          try {

            var failed = false
            // With no POIs to create, 0..-1 is an empty range, so nothing is sent and the chain
            // goes on to the image step.
            loop@ for (i in 0..(poisForUpload.size - 1)) {
                val response = RestClientObject.AUTHOTIZED_CLIENT_V5.createPOI(newTourId!!, poisForUpload.get(i)).execute()
                if (response.isSuccessful) {
                    Log.d(TAG, "createPOIs succesfull")
                    // "…/pois/7" gives 7. A missing header gives null, so that POI gets no image
                    // upload, but the loop continues.
                    val intId = response.headers()["Location"]?.split("pois/")?.get(1)?.toInt()
                    if (intId != null) {
                        poiIds.add(intId)
                        // Adds the index together with the id so the two lists stay aligned.
                        poiIndexes.add(poiIndexesForUpload.get(i))
                    }
                } else {
                    Log.d(TAG, "createPOIs failed")
                    failed = true
                    break@loop
                }
            }

            // The first unsuccessful response stops the loop and shows the alert.
            if (failed) {
                showFailedAlerDialog()
            } else {
                pDialog.setProgress(pDialog.getProgress() + 1)
                uploadPOIsImages()
            }
          } catch (e: Exception) {
            // Also catches exceptions from uploadPOIsImages, because it is called inside this try.
            e.printStackTrace()
            showFailedAlerDialog()
          }

        }

    }

    fun uploadPOIsImages() {

        Log.d(TAG, "uploadPOIsImages start")

        var failed = false
        // The loop runs over poiIds and reads pois by the matching index in poiIndexes.
        for (i in 0..(poiIds.size - 1)) {

            // If POIs 0 and 2 have images, poiIndexes is [0, 2], so poiIds[1] belongs to pois[2].
            val loadLoacalImage = pois.get(poiIndexes.get(i)).imageLocalPath
            if (loadLoacalImage != null && !loadLoacalImage.isEmpty()) {

                val localBitmap = FileStorageUtils.loadLocalImage(loadLoacalImage)

                // A bitmap that cannot be loaded is skipped without counting as a failure.
                if (localBitmap != null) {

                    // The image is scaled down to at most 1024 px first, then sent as Base64 JPEG
                    // text.
                    val image64 = convertBitmapBase64(resizeBitmap(localBitmap))

                    Log.d(TAG, "uploadPOIsImages poiIds.get(i) " + poiIds.get(i))
                    Log.d(TAG, "uploadPOIsImages base64Image " + image64)

                    val response = RestClientObject.AUTHOTIZED_CLIENT_V5.uploadPhoto(poiIds.get(i), image64)
                            .execute()

                    if (response.isSuccessful) {
                        Log.d(TAG, "uploadPOIsImages success")
                    } else {
                        Log.d(TAG, "uploadPOIsImages code")
                        Log.d(TAG, response.code().toString() + "")
                        Log.d(TAG, response.message().toString())
                        Log.d(TAG, "uploadPOIsImages failed header")
                        Log.d(TAG, response.headers().toString())
                        Log.d(TAG, "uploadPOIsImages failed body")
                        Log.d(TAG, response.body().toString())

                        failed = true
                        // The first rejected photo stops the remaining uploads.
                        break
                    }
                }
            }

        }
        Log.d(TAG, "after loop, false=" + failed)

        if (failed) {
            showFailedAlerDialog()
        } else {
            pDialog.setProgress(pDialog.getProgress() + 1)
            uploadSuccess()
        }
    }

    /**
     * Dismisses the dialog and rewrites local ids before the delegate hears of success.
     */
    fun uploadSuccess() {
        pDialog.dismiss()
        updateLocalDatabase()

        if (newTourId != null) {
            delegate?.uploadSucces(newTourId!!)
        }

        Log.d(TAG, "XXXXX upload success")
    }

    private fun convertBitmapBase64(resizedBitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // Quality 100 is the highest JPEG setting, and NO_WRAP keeps the Base64 text on one line.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        val compess = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
        return compess
    }

    /**
     * Resize image to max 1024 px size
     * @param localBitmap local image from filesystem
     * @return resized bitmap
     */
    private fun resizeBitmap(localBitmap: Bitmap): Bitmap {

        var resizedWidth = localBitmap.width
        var resizedHeight = localBitmap.height

        val maxSize = 1024
        // A 3000x2000 image gives height floor(1024 / 3000 * 2000) = 682, so it becomes 1024x682.
        // A square image takes the else branch.
        if (resizedWidth > maxSize || resizedHeight > maxSize) {
            if (resizedWidth > resizedHeight) {
                resizedHeight = Math.floor((maxSize.toDouble() / resizedWidth.toDouble() * resizedHeight.toDouble())).toInt()
                resizedWidth = maxSize
            } else {
                resizedWidth = Math.floor((maxSize.toDouble() / resizedHeight.toDouble() * resizedWidth.toDouble())).toInt()
                resizedHeight = maxSize
            }
        }

        // Images that are already small still go through createScaledBitmap at their own size.
        // Passing false turns off filtering.
        return Bitmap.createScaledBitmap(localBitmap, resizedWidth, resizedHeight, false)
    }

    /**
     * Each DAO call gets the new server id followed by the local tour.id. Nothing happens when
     * newTourId is null.
     */
    fun updateLocalDatabase() {
        newTourId?.let { newId ->
            Application.DB.poiDao().updateTourId(newId, tour.id)
            Application.DB.pointDao().updateTourId(newId, tour.id)
            Application.DB.richContentDao().updateTourId(newId, tour.id)
            Application.DB.tourDao().updateTourId(newId, tour.id)
        }
    }

    /**
     * The delegate is told on the calling thread, which may be the background thread. The dialog
     * and alert are handled on the UI thread.
     */
    fun showFailedAlerDialog() {
        delegate?.uploadFailed()
        activity.runOnUiThread {
            pDialog.dismiss()
            activity.alert {
                title = activity.getString(R.string.error)
                message = activity.getString(R.string.map_upload_failed)
                positiveButton(R.string.ok, {})
            }.show()
        }

    }

}
