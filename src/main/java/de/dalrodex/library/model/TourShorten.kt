/*
 * Holds a condensed tour record with name, start point, distance, duration, ascent, descent,
 * pictograms, status and tags; difficulty defaults to MEDIUM and only startpoint has no default.
 */
package de.dalrodex.library.model

import de.dalrodex.library.network.enums.TourDifficulty

data class TourShorten(
    var id: Int = 0,
    var name: String = "",
    var createdAt: String = "",
    var startpoint: Point,
    var distance: Double = 0.0,
    var duration: Int = 0,
    var altUp: Double = 0.0,
    var altDown: Double = 0.0,
    var pictograms: String = "",
    var status: String = "",
    var difficulty: TourDifficulty = TourDifficulty.MEDIUM,
    var tags: List<String> = listOf()
)
