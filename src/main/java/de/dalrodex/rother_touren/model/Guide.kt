/*
 * Describes a guide that Moshi reads from JSON and Room keeps as one table row, keyed by its id.
 */
package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull

import com.squareup.moshi.Json

import de.dalrodex.rother_touren.network.enums.GuideType

/**
 * The JSON key startpoint fills center, while elementsNr and type have no Json annotation, so
 * Moshi matches them by property name; type defaults to GuideType.None when a Guide is built
 * without it.
 */
@Entity
data class Guide (@PrimaryKey @Json(name = "id") @NonNull var id: Int,
                  @Json(name = "createdAt") var createdAt: String,
                  @Json(name = "changedAt") var changedAt: String,
                  @Json(name = "name") var name: String,
                  @Json(name = "creator") var creator: String,
                  @Json(name = "elementIds") var elementIds: List<Int>,
                  @Json(name = "status") var status: String,
                  @Json(name = "tags") var tags: List<String>,
                  @Json(name = "startpoint") var center: Point,
                  @Json(name = "itunesId") var itunesId: String?,
                  @Json(name = "androidSku") var androidSku: String?,
                  var elementsNr: Int,
                  var type: GuideType = GuideType.None)
