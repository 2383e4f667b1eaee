/*
 * Defines the map's follow-the-user states, each with an integer code, a tap order for the
 * location button and the drawables to show. next() cycles NONE, FOLLOW, FOLLOW_COMPASS and back
 * to NONE, so FOLLOW_CANCELABLE is reached only by setting it directly.
 */
package de.dalrodex.library

import androidx.annotation.DrawableRes

enum class FollowMode(val code: Int) {
    NONE(0),  // Not following the user position.
    FOLLOW(1),  // Following the user position.
    FOLLOW_CANCELABLE(2),  // Following the user position. User may cancel this mode.
    FOLLOW_COMPASS(3);

    /**
     * FOLLOW_CANCELABLE leaves the cycle: the next tap moves it to FOLLOW_COMPASS, the same as
     * FOLLOW.
     */
    fun next(): FollowMode {
        return when (this) {
            NONE -> FOLLOW
            FOLLOW -> FOLLOW_COMPASS
            FOLLOW_CANCELABLE -> FOLLOW_COMPASS
            FOLLOW_COMPASS -> NONE
        }
    }

    @DrawableRes
    fun leftIconRes(): Int {
        // Only this icon differs by state, and FOLLOW_CANCELABLE shares FOLLOW's image.
        return when (this) {
            NONE -> R.drawable.locationbutton_1
            FOLLOW -> R.drawable.locationbutton_2
            FOLLOW_CANCELABLE -> R.drawable.locationbutton_2
            FOLLOW_COMPASS -> R.drawable.locationbutton_3
        }
    }

    @DrawableRes
    fun directionIconRes(): Int {
        // Every state gives the same drawable here and in myLocationIconRes.
        return when (this) {
            NONE -> R.drawable.ic_my_location_radius
            FOLLOW -> R.drawable.ic_my_location_radius
            FOLLOW_CANCELABLE -> R.drawable.ic_my_location_radius
            FOLLOW_COMPASS -> R.drawable.ic_my_location_radius
        }
    }

    @DrawableRes
    fun myLocationIconRes(): Int {
        return when (this) {
            NONE -> R.drawable.ic_map_current
            FOLLOW -> R.drawable.ic_map_current
            FOLLOW_CANCELABLE -> R.drawable.ic_map_current
            FOLLOW_COMPASS -> R.drawable.ic_map_current
        }
    }
}
