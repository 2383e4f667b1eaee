/*
 * Mutable point-of-interest record that nests a y/x point and a content flag object beside its
 * string and integer fields.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class TourPoiForUpload(
    @Json(name="createdAt")
    var createdAt : String,
    @Json(name="category")
    var category : Int,
    @Json(name="point")
    var point : PoiPointForUpload,
    @Json(name="content")
    var content : TourContentForUpload,
    @Json(name="name")
    var name : String,
    @Json(name="permission")
    var permission : String,
    @Json(name="coordinateIndex")
    var coordinateIndex : Int
)
