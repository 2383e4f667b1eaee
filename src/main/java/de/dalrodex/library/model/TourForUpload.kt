/*
 * Mutable tour record with a nested content flag object, a sport, a tag list and two status-like
 * strings.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class TourForUpload(
    @Json(name = "name")
    var name : String,
    @Json(name = "content")
    var content : TourContentForUpload,
    @Json(name = "sport")
    var sport : String,
    @Json(name="tags")
    var tags : List<String>,
    @Json(name = "statusE")
    var status : String,
    @Json(name = "trackSourceDevice")
    var trackSourceDevice : String
    )
