/*
 * Moshi-mapped request body for uploading a tour, with the image flag object nested as its content
 * field.
 */
package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

data class TourForUpload (

    @Json(name = "name")
    var name: String,

    @Json(name = "content")
    var content: TourContentForUpload,

    @Json(name = "sport")
    var sport: String,

    @Json(name = "tags")
    var tags: List<String>,

    // serialized under the key "statusE"
    @Json(name = "statusE")
    var status: String,

    @Json(name = "trackSourceDevice")
    var trackSourceDevice: String

)
