/*
 * Screen that starts a background job when it is created. The job fetches every guide from the
 * generator REST client, then each guide's tours, then each tour's points, and turns each point
 * into a zoom-11 map tile. It writes one CSV of distinct tiles per guide into the app's files
 * directory, plus a tiles_all.csv holding the union and a log.csv with the guide, tour and point
 * counts. Any exception stops the run and is only logged, so files already written stay in place.
 */
package de.dalrodex.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import de.dalrodex.library.network.RestClientObject
import de.dalrodex.library.utils.TileHelper

import java.io.File

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.jetbrains.anko.coroutines.experimental.POOL

open class GeneratorActivity : BaseActivity() {
    override fun getTitleRes(): Int = R.string.title_guides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on POOL rather than the main thread because each request is awaited by execute().
        // The Deferred is discarded, so errors reach nothing but the catch block.
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            try {
                generate()
            } catch (e: Exception) {
                Log.e("GENERATOR", "Generation failed", e)
            }
        }
    }

    // Collects the zoom-11 tiles touched by every guide's tours and writes them, plus counts, to CSV files.
    fun generate() {

        // tiles is the per-guide set and is emptied after each guide's file is written. allTiles
        // keeps growing and removes duplicates across all guides.
        val tiles = hashSetOf<Pair<Int, Int>>()
        val allTiles = hashSetOf<Pair<Int, Int>>()
        var guidesCount = 0
        var geomCount = 0
        var pointsCount = 0

        // A null body leaves the loop unrun, and the three CSV files are still written with zero
        // counts and no tiles.
        val guides = RestClientObject.CLIENT_V5_GENERATOR.getGuidesG().execute().body()
        guides?.forEach { guide ->

            guidesCount += 1

            Log.i("GENERATOR", "Guide (${guide.id}): ${guide.name} ")

            val geoms = RestClientObject.CLIENT_V5_GENERATOR.getRoutesG(
                    guide.id).execute().body()

            geoms?.forEach { geom ->
                geomCount += 1

                Log.i("GENERATOR", "Tour (${geom.id}): ${geom.name} ")

                val points = RestClientObject.CLIENT_V5_GENERATOR.getGeometryG(
                        geom.id).execute().body()

                points?.forEach { point ->
                    pointsCount+=1

                    // x is read as longitude and y as latitude at zoom 11. toInt() drops the
                    // fraction, so every point inside one tile maps to the same pair.
                    val tileX = TileHelper.long2tile(point.x, 11.0).toInt()
                    val tileY = TileHelper.lat2tile(point.y, 11.0).toInt()

                    tiles.add(Pair(tileX, tileY))
                    allTiles.add(Pair(tileX, tileY))

                }

            }

            // Each run overwrites the guide's file. A guide with no tours or points still gets an
            // empty file.
            val tilesFile = File(filesDir, "tiles_${guide.id}.csv")
            tilesFile.printWriter().use { out ->
                tiles.forEach {
                    out.println("${it.first};${it.second}")
                }
            }

            // Without this clear, each guide's file would also contain the tiles of every guide
            // before it.
            tiles.clear()

        }

        val logFile = File(filesDir, "log.csv")
        logFile.printWriter().use { out ->
            out.println("guides: $guidesCount")
            out.println("tours: $geomCount")
            out.println("points: $pointsCount")
        }

        val allTilesFile = File(filesDir, "tiles_all.csv")
        allTilesFile.printWriter().use { out ->
            allTiles.forEach {
                out.println("${it.first};${it.second}")
            }
        }

    }

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, GeneratorActivity::class.java)
        }
    }

}
