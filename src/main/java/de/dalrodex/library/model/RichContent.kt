/*
 * Holds one block of rich content that is read from JSON through Moshi's named keys and stored as
 * a row in a Room table, carrying guide, tour and poi ids.
 */
package de.dalrodex.library.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import de.dalrodex.library.database.t_richContent

@Entity(tableName = t_richContent)
data class RichContent(
        @Json(name = "attached")                                                var attached: Boolean = false,
        @Json(name = "type")                                                    var type: String = "",
        @Json(name = "status")                                                  var status: String = "",
        @Json(name = "caption")                                                 var caption: String = "",
        @Json(name = "imagekey")                                                var imagekey: String = "",
        @Json(name = "text")                                                    var text: String = "",
        @Json(name = "level")                                                   var level: Int = 0,
        @Json(name = "items")                                                   var items: List<String> = listOf(),
        @PrimaryKey(autoGenerate = true) var id: Int = 0,
        var guideId: Int = 0,
        var tourId: Int = 0,
        var poiId: Long = 0,
        var isPhotoContent : Boolean = false,
        var imageLocalPath: String? = null)
