/*
 * Turns route points into download addresses for zoom-11 map tile archives and downloads one
 * archive into the osmdroid base folder. Each point is mapped to its slippy-map tile column and
 * row with long2tile and lat2tile. Points in the same tile collapse to one entry, because the map
 * keys or set members repeat. downloadMapZipSync then fetches one address synchronously and writes
 * the body under the given file name.
 */
package de.dalrodex.rother_touren.utils

import de.dalrodex.rother_touren.livedata.Logger
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.network.RestClientObject

import java.io.File
import java.io.IOException

import okhttp3.Request

object TileHelper {

    fun getGeofabrikTileUrlsForTour(points: List<Point>?): Map<String, String> {
        // Keyed by URL, so points sharing a tile yield one entry. The file name pads x and y to
        // seven digits, so tile 1076, 660 gives kmt111600010760000660.zip.
        val urls = hashMapOf<String, String>()
        points?.forEach {
            val y = lat2tile(it.y, 11.0).toInt()
            val x = long2tile(it.x, 11.0).toInt()
            val url = "http://map-tiles.example/zip?z_start=11&z_end=16&x=$x&y=$y"
            val filename = "kmt1116" + "$x".padStart(7, '0') + "$y".padStart(7, '0') + ".zip"
            urls[url] = filename
        }
        return urls
    }

    @SuppressWarnings("unused")
    fun getTileUrlsForTour(points: List<Point>?): List<String> {
        // A set, so repeated tiles give one URL; null points give an empty list.
        val urls = mutableSetOf<String>()
        points?.forEach {
            val y = lat2tile(it.y, 11.0).toInt().toString()
            val x = long2tile(it.x, 11.0).toInt().toString()
            val url = "http://tile-archive.example/kmt1116${x.padStart(7, '0') + y.padStart(7, '0') }.zip"
            urls.add(url + "?layer=kmt&z_start=11&z_end=16&x=$x&y=$y")
        }
        return urls.toList()
    }

    fun long2tile(lon: Double, zoom: Double): Double {
        // Slippy-map column: 2^zoom columns span longitudes -180 to 180, so longitude 0 at zoom 11
        // gives 1024.
        return (Math.floor((lon + 180) / 360 * Math.pow(2.0, zoom)))
    }

    fun lat2tile(lat: Double, zoom: Double): Double {
        // Web Mercator row counted from the top: latitude 0 at zoom 11 gives ln(1) = 0, so (1 − 0)
        // / 2 · 2048 = 1024. The result is floored but returned as a Double.
        return (Math.floor((1 - Math.log(Math.tan(lat * Math.PI / 180) + 1 / Math.cos(lat * Math.PI / 180)) / Math.PI) / 2 * Math.pow(2.0, zoom)))
    }

    @Throws(IOException::class)
    fun downloadMapZipSync(downloadUrl: String, zipFileName: String): Boolean {
        val fullName = FileStorageUtils.combinePath(FileStorageUtils.osmdroidBasePath.absolutePath, zipFileName)
        val outputFile = File(fullName)
        // An existing file counts as done, and no request is sent.
        if (outputFile.exists()) {
            return true
        }

        Logger.logDebug("before $downloadUrl", "ET_DLMAP")
        // execute blocks the calling thread; network errors propagate as IOException.
        val response = RestClientObject.httpClientSimple.newCall(Request.Builder().url(downloadUrl).build()).execute()
        Logger.logDebug("after (${response.isSuccessful})", "ET_DLMAP")

        if (!response.isSuccessful) {
            response.close()
            return false
        }

        // A null body still returns true. A failed write removes the partial file and returns
        // false.
        response.body?.let {
            try {
                try {
                    if (!FileStorageUtils.writeResponseBodyToDisk(it, outputFile)) throw IOException("write failed")
                } catch (e: IOException) {
                    e.printStackTrace()
                    outputFile.delete()
                    return false
                }
                Logger.logDebug("after saveBytesToFile()", "ET_DLMAP")
            } catch (e: Exception) {
                Logger.logDebug("saveBytesToFile() failed", "ET_DLMAP")
                return false
            }
        }
        return true
    }
}
