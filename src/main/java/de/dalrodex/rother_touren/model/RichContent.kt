/*
 * Room entity for one rich content block; the fields from attached to items carry Moshi JSON
 * names, and the rest hold database keys, owner ids and photo data.
 */
package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull
import com.squareup.moshi.Json

/**
 * Room assigns id on insert when it is zero; isPhotoContent defaults to false but can be left out
 * only with named arguments, since imageLocalPath after it has no default.
 */
@Entity
data class RichContent(
    @Json(name = "attached") var attached: Boolean,
    @Json(name = "type") var type: String,
    @Json(name = "status") var status: String,
    @Json(name = "caption") var caption: String,
    @Json(name = "imagekey") var imagekey: String,
    @Json(name = "text") var text: String,
    @Json(name = "level") var level: Int,
    @Json(name = "items") var items: List<String>,

    @PrimaryKey(autoGenerate = true) @NonNull var id: Int,
    var guideId: Int,
    var tourId: Int,
    var poiId: Long,

    var isPhotoContent: Boolean = false,
    var imageLocalPath: String?
)
