package com.sample.eternal.animations

/**
 * Different animations for opening/closing fragment
 */
enum class AnimationType {
    /**
     * NONE makes addMyAnimation leave the transaction without custom animations.
     */
    FADE, SLIDE, FLIP, NONE
}
