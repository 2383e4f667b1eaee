/*
 * Single mutable flag under JSON key "hasImage", nested as content in both the tour and POI upload
 * records.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class TourContentForUpload(
    @Json(name="hasImage")
    var hasImage : Boolean
)
