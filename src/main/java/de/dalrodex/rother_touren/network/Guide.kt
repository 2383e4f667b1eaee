/*
 * Models one collection as decoded from JSON. Its elementIds list is held alongside its center, a
 * Point.
 */
package de.dalrodex.rother_touren.network

import com.squareup.moshi.Json
import de.dalrodex.library.network.enums.GuideType

data class Guide(
        @Json(name = "id")
        val id: Int,
        @Json(name = "createdAt")
        val createdAt: String,
        @Json(name = "changedAt")
        val changedAt: String,
        @Json(name = "name")
        val name: String,
        @Json(name = "creator")
        val creator: String,
        @Json(name = "elementIds")
        val elementIds: List<Int>,
        @Json(name = "status")
        val status: String,
        @Json(name = "tags")
        val tags: List<String>,
        @Json(name = "center")
        val center: Point,

        var type: GuideType = GuideType.None
)
