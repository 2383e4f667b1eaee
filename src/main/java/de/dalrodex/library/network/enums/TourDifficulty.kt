/*
 * Three tour difficulty levels, with ordinals rising from EASY to DIFFICULT.
 */
package de.dalrodex.library.network.enums

enum class TourDifficulty {
    EASY, MEDIUM, DIFFICULT
}
