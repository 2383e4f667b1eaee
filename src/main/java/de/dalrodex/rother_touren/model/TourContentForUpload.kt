/*
 * Moshi payload that flags whether uploaded tour or POI content includes an image.
 */
package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

data class TourContentForUpload (
    @Json(name = "hasImage")
    var hasImage: Boolean
)
