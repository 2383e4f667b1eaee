package de.dalrodex.library.model

import com.squareup.moshi.Json

/**
 * Moshi maps only the annotated JSON keys; imageLocalPath and tourId carry no name and take their
 * defaults when absent. Point and Content have no default, so the JSON must include them.
 */
data class Poi(
    @Json(name = "id") var id: Long = 0,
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
    var tourId: Int = 0
)
