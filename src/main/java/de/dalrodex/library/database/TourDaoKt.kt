/*
 * A const, so TourDao can splice it into @Query annotation strings.
 */
@file:JvmName("TourDaoKt")

package de.dalrodex.library.database

const val shortenColumns = "id, createdAt, name, startpoint, distance, duration, altUp, altDown, pictograms, difficulty, status, tags"
