/*
 * Builds download URLs for tile zip archives that cover a tour's points and downloads one archive
 * to local storage. Both URL builders treat each point's y as latitude and x as longitude and
 * convert them to zoom-11 slippy-map tile indices. The zip name is "kmt1116" followed by the
 * 7-digit zero-padded column and row, so points in the same zoom-11 tile give the same entry and
 * are stored once. downloadMapZipSync saves an archive into the osmdroid base path.
 */
package de.dalrodex.library.utils

import de.dalrodex.library.livedata.Logger
import de.dalrodex.library.model.Point
import de.dalrodex.library.network.RestClientObject
import de.dalrodex.library.network.ServerSettings
import okhttp3.Request
import java.io.File
import java.io.IOException

object TileHelper {
    /**
     * Maps each download URL to its local zip file name; a null list gives an empty map, and the
     * HashMap keeps no point order.
     */
    fun getGeofabrikTileUrlsForTour(points: List<Point>?): Map<String, String> {
        val set = HashMap<String, String>()
        if (points != null) {
            points.forEach {
                val y = lat2tile(it.y, 11.0).toInt().toString()
                val x = long2tile(it.x, 11.0).toInt().toString()
                val url =
                    "${ServerSettings.url(ServerSettings.KEY_TILE_ZIP_URL, "http://tiles.example/zip")}?z_start=11&z_end=16&x=$x&y=$y"
                // Despite its name, xPad is the padded row (y); for x=1100 and y=671 the name is
                // "kmt111600011000000671.zip".
                val xPad = y.padStart(7, '0')
                val zipName = "kmt1116${x.padStart(7, '0')}${xPad}.zip"
                // A repeated tile gives the same key and the same value, so the overwrite changes
                // nothing.
                set[url] = zipName
            }
        }
        return set
    }

    /**
     * The LinkedHashSet drops repeated tiles but keeps the order in which points first reach each
     * tile. Each entry is a fixed-host zip path built like the file name in the method above, plus
     * layer and zoom query parameters.
     */
    fun getTileUrlsForTour(points: List<Point>?): List<String> {
        val set = LinkedHashSet<String>()
        if (points != null) {
            points.forEach {
                val y = lat2tile(it.y, 11.0).toInt().toString()
                val xPad = y.padStart(7, '0')
                val x = long2tile(it.x, 11.0).toInt().toString()
                val url =
                    "http://tilezips.dalrodex.de.s3.amazonaws.com/kmt1116${x.padStart(
                        7,
                        '0'
                    )}${xPad}.zip"
                val params = "?layer=kmt&z_start=11&z_end=16&x=$x&y=$y"

                set.add("$url$params")
            }
        }
        return set.toList()
    }

    // Slippy-map tile column for a longitude at the given zoom
    fun long2tile(lon: Double, zoom: Double): Double {
        // Example at zoom 11: lon 13.4 gives 193.4 / 360 × 2048 = 1100.2, floored to column 1100.
        // Longitudes in [-180, 180) fall in 0 to 2^zoom − 1.
        return (Math.floor((lon + 180) / 360 * Math.pow(2.0, zoom)))
    }

    // Slippy-map tile row for a latitude at the given zoom (Web Mercator)
    fun lat2tile(lat: Double, zoom: Double): Double {
        // Rows count from the north edge. Example at zoom 11: lat 52.5 gives ln(tan + sec) =
        // ln(2.9459) = 1.0804, then (1 − 1.0804/π) / 2 × 2048 = 671.8, floored to row 671. The
        // equator gives row 1024.
        return (Math.floor(
            (1 - Math.log(Math.tan(lat * Math.PI / 180) + 1 / Math.cos(
                lat * Math.PI / 180
            )) / Math.PI) / 2 * Math.pow(2.0, zoom)
        ))
    }

    /**
     * Returns true if the file already exists or the body was written, and false on a non-success
     * HTTP status or a failed write. An IOException from the call itself propagates to the caller.
     */
    @Throws(IOException::class)
    fun downloadMapZipSync(downloadUrl: String, zipFileName: String): Boolean {
        val mapTileFilename =
            FileStorageUtils.combinePath(FileStorageUtils.getOsmdroidBasePath().absolutePath, zipFileName)
        val file = File(mapTileFilename)
        // An existing file counts as downloaded; a failed write below deletes its partial file.
        if (file.exists()) {
            return true
        }
        Logger.logDebug("before $downloadUrl", "ET_DLMAP")
        val httpClient = RestClientObject.httpClientSimple
        val request = Request.Builder()
            .url(downloadUrl)
            .build()
        // execute() is synchronous, so this blocks the calling thread until the server responds.
        val fResponse = httpClient.newCall(request).execute()
        Logger.logDebug("after (${fResponse.isSuccessful})", "ET_DLMAP")
        if (!fResponse.isSuccessful) {
            // The unread response is closed so its connection is released before returning.
            fResponse.close()
            return false
        }
        fResponse.body()?.apply {
            try {
                // The base folder is made on the first download, as no map may have opened yet.
                file.parentFile?.mkdirs()
                try {
                    // writeResponseBodyToDisk reports a failed write by returning false; the partial
                    // file is removed and the method returns false.
                    if (!FileStorageUtils.writeResponseBodyToDisk(this@apply, file)) throw IOException("write failed")
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    file.delete()
                    return false
                }
                Logger.logDebug("after saveBytesToFile()", "ET_DLMAP")
            } catch (ex: Exception) {
                Logger.logDebug("saveBytesToFile() failed", "ET_DLMAP")
                return false
            }
        }
        return true
    }
}
