/*
 * Clears app data at several levels: one tour's database rows, the osmdroid tile cache and base
 * folder, the Picasso disk cache, and a full reset that can keep custom tours. deleteAll drives
 * the full reset, and deleteAllSyncWithProgressBar runs it off the calling thread. Database steps
 * go through the DAOs of Application.DB or RotherDatabase.getDatabase.
 */
package de.dalrodex.library.utils

import android.content.Context
import android.util.Log

import de.dalrodex.library.Application
import de.dalrodex.library.GuidesHelper
import de.dalrodex.library.database.RotherDatabase
import de.dalrodex.library.getAppContext
import de.dalrodex.library.network.RestClientObject

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.jetbrains.anko.coroutines.experimental.POOL
import org.osmdroid.config.Configuration
import org.taltevik.utils.IOUtils.deleteDir

object DeleteHelper {

    /**
     * Removes every row tied to one tour; with alsoFromTours false, the tour row itself stays.
     */
    fun deleteTour(tourId: Int, alsoFromTours: Boolean = true) {
        if (alsoFromTours) Application.DB.tourDao().deleteTourById(tourId)
        // The pois are read before they are deleted because their ids are needed to remove their
        // rich content; reversing the order would leave that content behind.
        val dbPois = Application.DB.poiDao().loadCustomListByTourIds(listOf(tourId))
        Application.DB.poiDao().deleteByTourId(tourId)
        Application.DB.pointDao().deleteByTourId(tourId)
        Application.DB.richContentDao().deleteByPoisId(dbPois.map { it.id })
        // Calling with true and then false covers both values of the flag for this tour.
        Application.DB.richContentDao().deleteAllForTour(tourId, true)
        Application.DB.richContentDao().deleteAllForTour(tourId, false)
    }

    fun deleteCachedMaps() {
        val cacheBase = Configuration.getInstance().osmdroidTileCache

        Log.i("DeleteHelper", "Cache folder: ${cacheBase.absolutePath}")

        // A missing folder is skipped, and the before and after counts cover only the folder's
        // direct entries.
        if (cacheBase.exists()) {
            val before = cacheBase.listFiles().size
            deleteFilesOnlyRecursive(cacheBase)
            val after = cacheBase.listFiles().size
            Log.i("DeleteHelper", "Cached files before: $before, after: $after")
        }
    }

    fun deleteSavedZips() {
        val basePath = Configuration.getInstance().osmdroidBasePath

        Log.i("DeleteHelper", "Zip folder: ${basePath.absolutePath}")

        if (basePath.exists()) {
            val before = basePath.listFiles().size
            deleteFilesOnlyRecursive(basePath)
            val after = basePath.listFiles().size
            Log.i("DeleteHelper", "Zip files before: $before, after: $after")
        }
    }

    private fun deleteFilesOnlyRecursive(fileOrDirectory: File?) {
        // Null ends the walk, and a plain file is not descended into.
        if (fileOrDirectory == null) return
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteFilesOnlyRecursive(child)
    }

    /**
     * Picasso's disk cache: OkHttp3Downloader keeps it in cacheDir/picasso-cache.
     */
    private fun clearPiccassoCache(context: Context) {
        deleteDir(File(context.cacheDir, "picasso-cache"))
    }

    @Throws(IOException::class)
    fun deleteAll(withCustom: Boolean, withMaps: Boolean = false) {
        clearPiccassoCache(getAppContext())

        if (withCustom) {
            Application.DB.deleteAll()
        } else {
            // Keep the custom tours together with their pois, rich content and points
            RotherDatabase.getDatabase(getAppContext())?.tourDao()?.let {
                // Custom tours are read, the table is emptied, and the same rows are inserted
                // again. For example, if custom tours 3 and 7 survive, their ids then select which
                // pois and points are kept.
                val preserveCustomList = it.loadCustomList()
                it.deleteAll()
                it.insert(*preserveCustomList.toTypedArray())

                RotherDatabase.getDatabase(getAppContext())?.poiDao()?.let {
                    val preserveCustomList2 = it.loadCustomListByTourIds(preserveCustomList.map { it.id })
                    it.deleteAll()
                    it.insert(*preserveCustomList2.toTypedArray())

                    // Nested in the poi block because rich content is kept by both the custom tour
                    // ids and the kept poi ids; a null database or DAO skips its step.
                    RotherDatabase.getDatabase(getAppContext())?.richContentDao()?.let {
                        val preserveCustomList3 = it.loadCustomListByTourIds(preserveCustomList.map { it.id }, preserveCustomList2.map { it.id })
                        it.deleteAll()
                        it.insert(*preserveCustomList3.toTypedArray())
                    }
                }

                RotherDatabase.getDatabase(getAppContext())?.pointDao()?.let {
                    val preserveCustomList2 = it.loadCustomListByTourIds(preserveCustomList.map { it.id })
                    it.deleteAll()
                    it.insert(*preserveCustomList2.toTypedArray())
                }
            }

            // Guides are dropped and the downloaded state reset only when custom data is kept.
            RotherDatabase.getDatabase(getAppContext())?.guideDao()?.deleteAll()
            GuidesHelper.resetDownloadedGuides()

        }

        // With withMaps, the osmdroid base folder is removed before the config and cache reset,
        // and deleteSavedZips runs last.
        if (withMaps)
            deleteDir(FileStorageUtils.getOsmdroidBasePath())

        ConfigUtils.deleteAll()

        RestClientObject.refreshCache()

        if (withMaps)
            deleteSavedZips()
    }

    /**
     * Starts deleteAll on a POOL coroutine and returns at once; the Deferred result is neither
     * kept nor awaited.
     */
    fun deleteAllSyncWithProgressBar(withCustom: Boolean, withMaps: Boolean = false) {
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            deleteAll(withCustom, withMaps)
        }
    }


}
