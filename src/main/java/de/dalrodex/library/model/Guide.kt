/*
 * Describes a guide both as a Room table row, stored in the table named by t_guide, and as a Moshi
 * JSON object, so one instance can move from a parsed response into the database. Fields marked
 * with @Json map to JSON keys, while the unmarked ones fall back to their defaults.
 */
package de.dalrodex.library.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import de.dalrodex.library.database.t_guide
import de.dalrodex.library.network.enums.GuideType

/**
 * Room keys rows by id, so one id is one row; the list and Point fields need type converters to be
 * stored.
 */
@Entity(tableName = t_guide)
data class Guide(
    @PrimaryKey @Json(name = "id") var id: Int,
    @Json(name = "createdAt") var createdAt: String,
    @Json(name = "changedAt") var changedAt: String,
    @Json(name = "name") var name: String,
    @Json(name = "creator") var creator: String,
    @Json(name = "elementIds") var elementIds: MutableList<Int>,
    @Json(name = "status") var status: String,
    @Json(name = "tags") var tags: List<String>,
    @Json(name = "center") var center: Point,
    @Json(name = "itunesId") var itunesId: String?,
    @Json(name = "androidSku") var androidSku: String?,
    @Json(name = "clientGroup") var clientGroup: String?,
    var elementsNr: Int = 0,
    var type: GuideType = GuideType.None,
    // Read by GuideDao's list queries; not in the content server's JSON.
    var language: String = "",
    var localId: Int = 0,
    var shortTitle: String = "",
    var teaser: String = ""
)
