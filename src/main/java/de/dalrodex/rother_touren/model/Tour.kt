/*
 * Defines a tour record that is both a Moshi JSON model and a Room table row. Properties tagged
 * with @Json bind to JSON keys of the same name; pictograms, difficulty, guideId, isUploaded and
 * isCustom carry no such tag. A caller that leaves out the last two gets isUploaded true and
 * isCustom false.
 */
package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull

import com.squareup.moshi.Json

import de.dalrodex.rother_touren.network.enums.TourDifficulty

@Entity
data class Tour(@PrimaryKey @Json(name="id") @NonNull var id: Int,
                @Json(name="createdAt")var createdAt: String,
                @Json(name="changedAt") var changedAt: String,
                @Json(name="name") var name: String,
                @Json(name="creator") var creator: String,
                @Json(name="recordedAt") var recordedAt: String,
                @Json(name="startpoint") var startpoint: Point,
                @Json(name="distance") var distance: Double,
                @Json(name="duration") var duration: Int,
                @Json(name="mobile") var mobile: Boolean,
                @Json(name="status") var status: String,
                @Json(name="sport") var sport: String,
                @Json(name="tags") var tags: List<String>,
                @Json(name="altUp") var altUp: Double,
                @Json(name="altDown") var altDown: Double,
                @Json(name="altDiff") var altDiff: Double,
                @Json(name="constitution") var constitution: Int,
                @Json(name="score") var score: Int,
                var pictograms: String,
                var difficulty: TourDifficulty,
                var guideId: Int,
                var isUploaded: Boolean = true,
                var isCustom: Boolean = false)
