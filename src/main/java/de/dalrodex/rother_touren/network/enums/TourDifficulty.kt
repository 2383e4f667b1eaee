package de.dalrodex.rother_touren.network.enums

/**
 * Declared from easiest to hardest.
 */
enum class TourDifficulty {
    EASY, MEDIUM, DIFFICULT
}
