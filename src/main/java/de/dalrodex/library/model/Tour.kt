/*
 * Describes one tour as a single data class that serves both as a Room row in the t_tour table and
 * as a Moshi JSON model. Properties with a Json annotation take their value from the key named
 * there. The remaining properties carry locally set values such as difficulty, guide and upload
 * state.
 */
package de.dalrodex.library.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json

import de.dalrodex.library.database.t_tour
import de.dalrodex.library.network.enums.TourDifficulty

/**
 * The id is the primary key without auto-generation, so each row is keyed by whatever id the
 * caller sets. Startpoint has no default, so every construction must pass a Point. A Tour built
 * without naming isUploaded counts as uploaded, and one built without naming difficulty is MEDIUM.
 */
@Entity(tableName = t_tour)
data class Tour(
        @PrimaryKey
        @Json(name = "id")
        var id: Int = 0,
        @Json(name = "createdAt")
        var createdAt: String = "",
        @Json(name = "changedAt")
        var changedAt: String = "",
        @Json(name = "name")
        var name: String = "",
        @Json(name = "creator")
        var creator: String = "",
        @Json(name = "recordedAt")
        var recordedAt: String = "",
        @Json(name = "startpoint")
        var startpoint: Point,
        @Json(name = "distance")
        var distance: Double = 0.0,
        @Json(name = "duration")
        var duration: Int = 0,
        @Json(name = "mobile")
        var mobile: Boolean = false,
        @Json(name = "status")
        var status: String = "",
        @Json(name = "sport")
        var sport: String = "",
        @Json(name = "tags")
        var tags: List<String> = emptyList(),
        @Json(name = "altUp")
        var altUp: Double = 0.0,
        @Json(name = "altDown")
        var altDown: Double = 0.0,
        @Json(name = "altDiff")
        var altDiff: Double = 0.0,
        @Json(name = "constitution")
        var constitution: Int = 0,
        @Json(name = "score")
        var score: Int = 0,
        var pictograms: String = "",
        var difficulty: TourDifficulty = TourDifficulty.MEDIUM,
        var guideId: Int = 0,
        var isUploaded: Boolean = true,
        var isCustom: Boolean = false,
        // TourDao orders by it; not in the content server's JSON.
        var localId: Int = 0

) {

}
