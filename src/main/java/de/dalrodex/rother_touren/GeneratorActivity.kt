/*
 * Walks every guide, its tours and each tour's geometry points through blocking REST calls, and
 * records which zoom-11 map tiles those points fall in. It writes one CSV per guide, a combined
 * CSV of all tiles and a small count log into filesDir. The activity starts this work on a
 * background thread in onCreate and shows nothing of the result.
 */
package de.dalrodex.rother_touren

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import de.dalrodex.rother_touren.network.RestClientObject
import de.dalrodex.rother_touren.utils.TileHelper

import java.io.File
import java.io.IOException

import org.jetbrains.anko.coroutines.experimental.bg

open class GeneratorActivity : BaseActivity() {
    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, GeneratorActivity::class.java)
        }
    }

    override fun getTitleRes() = R.string.title_guides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The execute() calls below block on the network, so generation runs off the main thread.
        bg {
            try {
                generate()
            } catch (e: Exception) {
                Log.e("GENERATOR", "Generation failed", e)
            }
        }
    }

    @Throws(IOException::class)
    fun generate() {
        var tourPoints = 0
        var tours = 0
        var guides = 0
        // allTiles accumulates across all guides, while tiles holds only the current guide's tiles
        // and is cleared after each guide's file.
        val allTiles = hashSetOf<Pair<Int, Int>>()
        val tiles = hashSetOf<Pair<Int, Int>>()
        // A null body skips the loop, which leaves log.csv with zero counts and tiles_all.csv
        // empty.
        val guideList = RestClientObject.CLIENT_V5_GENERATOR.guidesG.execute().body()
        guideList?.forEach { guide ->
            guides  += 1
            Log.i("GENERATOR", "Guide (${guide.id}): ${guide.name} ")
            // A null tour list still produces this guide's file, empty.
            val tourList = RestClientObject.CLIENT_V5_GENERATOR.getRoutesG(guide.id).execute().body()
            tourList?.forEach { tour ->
                tours += 1

                Log.i("GENERATOR", "Tour (${tour.id}): ${tour.name} ")
                val points = RestClientObject.CLIENT_V5_GENERATOR.getGeometryG(tour.id).execute().body()
                points?.forEach { p ->
                    tourPoints += 1

                    // tile indices at zoom level 11
                    val tmsX = TileHelper.long2tile(p.x, 11.0).toInt()
                    val tmsY = TileHelper.lat2tile(p.y, 11.0).toInt()

                    // The hash sets keep each tile pair once, while tourPoints counts every point,
                    // so points that share a tile add lines only once.
                    allTiles.add(Pair(tmsX, tmsY))
                    tiles.add(Pair(tmsX, tmsY))
                }
            }

            // For guide id 42 this writes tiles_42.csv, one "x;y" line per tile, and replaces any
            // existing file.
            File(filesDir, "tiles_" + guide.id + ".csv").printWriter().use { everyGuideTilesFile ->
                tiles.forEach {
                    everyGuideTilesFile.println(it.first.toString() + ";" + it.second.toString() )
                }
            }
            // Clearing here keeps the next guide's file limited to its own tiles.
            tiles.clear()
        }

        File(filesDir, "log.csv").printWriter().use { logFile ->
            logFile.println("guides: " + guides)
            logFile.println("tours: " + tours)
            logFile.println("points: " + tourPoints)
        }

        File(filesDir, "tiles_all.csv").printWriter().use { allTilesFile ->
            allTiles.forEach {
                allTilesFile.println(it.first.toString() + ";" + it.second.toString() )
            }
        }
    }
}
