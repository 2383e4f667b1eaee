/*
 * Lists the location-following modes of the map button, each with a numeric code and icon
 * resources, and next() gives the order in which modes cycle.
 */
package de.dalrodex.rother_touren

enum class FollowMode(val code: Int) {
    NONE(0),
    FOLLOW(1),
    FOLLOW_CANCELABLE(2),
    FOLLOW_COMPASS(3);

    /**
     * The cycle is NONE → FOLLOW → FOLLOW_COMPASS → NONE; FOLLOW_CANCELABLE also advances to
     * FOLLOW_COMPASS but is never produced by next().
     */
    fun next(): FollowMode {
        // The when is exhaustive, so this default is always overwritten.
        var nextMode: FollowMode = NONE

        when (this) {
            NONE -> nextMode = FOLLOW
            FOLLOW_CANCELABLE -> nextMode = FOLLOW_COMPASS
            FOLLOW -> nextMode = FOLLOW_COMPASS
            FOLLOW_COMPASS -> nextMode = NONE
        }

        return nextMode
    }

    /**
     * FOLLOW and FOLLOW_CANCELABLE share an icon, so the button looks the same in both modes.
     */
    fun leftIconRes(): Int {
        var iconRes = R.drawable.locationbutton_2

        when (this) {
            NONE -> iconRes = R.drawable.locationbutton_1
            FOLLOW -> iconRes = R.drawable.locationbutton_2
            FOLLOW_CANCELABLE -> iconRes = R.drawable.locationbutton_2
            FOLLOW_COMPASS -> iconRes = R.drawable.locationbutton_3
        }

        return iconRes
    }

    /**
     * Every mode returns the same drawable, so the result does not depend on the mode.
     */
    fun directionIconRes(): Int {
        var iconRes = R.drawable.ic_my_location_radius

        when (this) {
            NONE -> iconRes = R.drawable.ic_my_location_radius
            FOLLOW -> iconRes = R.drawable.ic_my_location_radius
            FOLLOW_CANCELABLE -> iconRes = R.drawable.ic_my_location_radius
            FOLLOW_COMPASS -> iconRes = R.drawable.ic_my_location_radius
        }

        return iconRes
    }

    /**
     * Likewise every mode maps to one drawable here.
     */
    fun myLocationIconRes(): Int {
        var iconRes = R.drawable.ic_map_current

        when (this) {
            NONE -> iconRes = R.drawable.ic_map_current
            FOLLOW -> iconRes = R.drawable.ic_map_current
            FOLLOW_CANCELABLE -> iconRes = R.drawable.ic_map_current
            FOLLOW_COMPASS -> iconRes = R.drawable.ic_map_current
        }

        return iconRes
    }
}
