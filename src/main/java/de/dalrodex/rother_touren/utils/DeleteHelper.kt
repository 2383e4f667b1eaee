/*
 * Removes tour data from the app database and handles the osmdroid map folders. deleteTour clears
 * one tour's rows. deleteAll either wipes everything or keeps user-made tours by reading them out,
 * emptying each table and writing them back, then resets config and the REST cache.
 * deleteAllSyncWithProgressBar runs deleteAll off the calling thread. The cache and zip methods
 * log folder file counts around a recursive walk.
 */
package de.dalrodex.rother_touren.utils

import android.util.Log

import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.database.RotherDatabase
import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.model.Poi
import de.dalrodex.rother_touren.model.Tour
import de.dalrodex.rother_touren.network.RestClientObject

import java.io.File
import java.io.IOException

import org.jetbrains.anko.coroutines.experimental.bg
import org.osmdroid.config.Configuration

object DeleteHelper {

    /**
     * The tour row itself is removed only when alsoFromTours is true; poi, point and rich-content
     * rows for the tour are removed either way.
     */
    fun deleteTour(tourId: Int, alsoFromTours: Boolean = true) {
        if (alsoFromTours) Application.DB.tourDao().deleteTourById(tourId)

        // delete pois, points and richcontents

        // pois
        val pois = Application.DB.poiDao().loadCustomListByTourIds(listOf(tourId))
        // The pois are read above, before this delete, because their ids are still needed to
        // remove the rich content attached to them.
        Application.DB.poiDao().deleteByTourId(tourId)

        // points
        Application.DB.pointDao().deleteByTourId(tourId)

        // richcontent
        Application.DB.richContentDao().deleteByPoisId(pois.map{it.id})
        // Tour-level content is removed in two calls, once with audio set and once without, so
        // both kinds go.
        Application.DB.richContentDao().deleteAllForTour(tourId, audio = true)
        Application.DB.richContentDao().deleteAllForTour(tourId, audio = false)
    }

    fun deleteCachedMaps() {
        val x = Configuration.getInstance()

        val basePath = x.osmdroidTileCache

        Log.i("DeleteHelper", "Cache folder: " + basePath.absolutePath)

        // A missing folder skips the walk and the logging.
        if(basePath.exists()) {
            val before = basePath.listFiles().size
            deleteFilesOnlyRecursive(basePath)
            val after = basePath.listFiles().size

            Log.i("DeleteHelper", "Cached files before: $before, after: $after")
        }
    }

    fun deleteSavedZips() {
        val x = Configuration.getInstance()

        val basePath = x.osmdroidBasePath

        Log.i("DeleteHelper", "Zip folder: " + basePath.absolutePath)

        if(basePath.exists()) {
            val before = basePath.listFiles().size
            deleteFilesOnlyRecursive(basePath)
            val after = basePath.listFiles().size

            Log.i("DeleteHelper", "Zip files before: $before, after: $after")
        }
    }

    // walks the tree only; nothing is removed here
    private fun deleteFilesOnlyRecursive(fileOrDirectory: File?) {
        if (fileOrDirectory == null) return

        if(fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteFilesOnlyRecursive(child)
    }

    /**
     * Returns at once, since deleteAll runs on a background worker through Anko's bg. An
     * IOException it throws stays in the discarded deferred and never reaches the caller.
     */
    fun deleteAllSyncWithProgressBar(withCustom: Boolean, withMaps: Boolean = false) {
        bg {
            deleteAll(withCustom, withMaps)
        }
    }

    @Throws(IOException::class)
    fun deleteAll(withCustom: Boolean, withMaps: Boolean = false) {
        getAppContext().clearPiccassoCache()

        // With withCustom the whole database is dropped in one call. Otherwise each table is read
        // for custom rows, emptied and then refilled.
        if (withCustom) {
            Application.DB.deleteAll()
        } else  {
            // only delete tours that were not created by user himself
            RotherDatabase.getDatabase(getAppContext())?.tourDao()?.let { tourDao ->
                // get custom tours
                val customTours = tourDao.loadCustomList()
                // delete all tours
                tourDao.deleteAll()
                // insert custom tours
                tourDao.insert(*customTours.toTypedArray())

                // pois
                RotherDatabase.getDatabase(getAppContext())?.poiDao()?.let { poiDao ->
                    val customPois = poiDao.loadCustomListByTourIds(customTours.map(Tour::id))
                    // Custom pois are those on custom tours. They are loaded before deleteAll, so
                    // they survive the wipe.
                    poiDao.deleteAll()
                    poiDao.insert(*customPois.toTypedArray())

                    // content
                    RotherDatabase.getDatabase(getAppContext())?.richContentDao()?.let { contentDao ->
                        val customContents = contentDao.loadCustomListByTourIds(customTours.map(Tour::id), customPois.map(Poi::id))
                        // Kept contents are selected by both the custom tour ids and the kept poi
                        // ids, read before the table is emptied.
                        contentDao.deleteAll()
                        contentDao.insert(*customContents.toTypedArray())
                    }
                }

                // points
                RotherDatabase.getDatabase(getAppContext())?.pointDao()?.let { pointDao ->
                    val customPoints = pointDao.loadCustomListByTourIds(customTours.map(Tour::id))
                    // Points follow the same load, wipe and reinsert order, keyed on the custom
                    // tour ids.
                    pointDao.deleteAll()
                    pointDao.insert(*customPoints.toTypedArray())
                }
            }

            // delete guides
            RotherDatabase.getDatabase(getAppContext())?.guideDao()?.deleteAll()
        }

        // delete downloaded maps
        if(withMaps)
            // With withMaps the download folder from FileStorageUtils is removed here, and
            // deleteSavedZips runs at the end.
            deleteDir(FileStorageUtils.getOsmdroidBasePath())

        // delete config
        ConfigUtils.deleteAll()

        // clear cache
        RestClientObject.refreshCache()

        if(withMaps)
            deleteSavedZips()
    }
}
