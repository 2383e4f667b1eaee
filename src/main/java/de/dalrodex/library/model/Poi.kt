/*
 * Models a point of interest that is both a Room row in table t_poi and a Moshi JSON object, each
 * @Json name fixing its key.
 */
package de.dalrodex.library.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import de.dalrodex.library.database.t_poi

@Entity(tableName = t_poi)
data class Poi(
    @PrimaryKey @Json(name = "id") var id: Long = 0,
    @Json(name = "createdAt") var createdAt: String = "",
    @Json(name = "changedAt") var changedAt: String = "",
    @Json(name = "category") var category: Int = 0,
    @Json(name = "point") var point: Point,
    @Json(name = "content") var content: Content,
    @Json(name = "name") var name: String = "",
    @Json(name = "creator") var creator: String = "",
    @Json(name = "tags") var tags: List<String> = emptyList(),
    @Json(name = "coordinateIndex") var coordinateIndex: Int = 0,
    var imageLocalPath: String? = null,
    var tourId: Int = 0,
    // Read by PoiDao.loadAll; not in the content server's JSON.
    var objectType: String = "",
    var shortTitle: String = "",
    var teaser: String = ""
)
