/*
 * A Room-stored, condensed tour record keyed by its integer id, holding name, start point,
 * distance, duration, altitude gain and loss, pictograms, status and difficulty.
 */
package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull
import de.dalrodex.rother_touren.network.enums.TourDifficulty

/**
 * Neither Point nor TourDifficulty is marked embedded, so Room needs type converters for both to
 * persist this entity.
 */
@Entity
data class TourShorten(

        @PrimaryKey
        @NonNull
        var id: Int,

        var name: String,

        var createdAt: String,

        var startpoint: Point,

        var distance: Double,

        var duration: Int,

        var altUp: Double,

        var altDown: Double,

        var pictograms: String,

        var status: String,

        var difficulty: TourDifficulty
)
