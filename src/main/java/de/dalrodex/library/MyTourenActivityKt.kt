/*
 * Intent extra keys written by MyTourenActivity's intent builders and read back in its onCreate.
 */
@file:JvmName("MyTourenActivityKt")

package de.dalrodex.library

const val EXTRA_TOUR_ID = "extra_tour_id"
const val EXTRA_TOUR_NAME ="extra_tour_name"
