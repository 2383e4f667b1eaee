@file:JvmName("AnimationUtilsKt")

package com.sample.eternal.animations

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/**
 * Add animation to fragment transaction based on [animationType]
 */
infix fun FragmentTransaction.addMyAnimation(animationType: AnimationType): FragmentTransaction {
    // Returns the same transaction so calls can be chained, e.g. ft addMyAnimation
    // AnimationType.FADE.
    AnimationUtils.addMyAnimation(this, animationType)
    return this
}

/**
 * Add animation to fragment transaction based on [animationType] and add shared view element
 */
fun FragmentTransaction.addMyAnimationWithSharedElement(animationType: AnimationType, fragment: Fragment, sharedElement: View, context: Context): FragmentTransaction {
    AnimationUtils.addMyAnimationWithSharedElement(this, animationType, fragment, sharedElement, context)
    return this
}

/**
 * Horizontal position expressed as a fraction of the view width
 */
var ViewGroup.xFraction: Float
    get() = this.x / this.width
    set(fraction) {
        // An unmeasured view has width 0, so it is parked far off-screen instead of multiplying by
        // zero.
        this.x = when {
            // For example, width 400 and fraction 0.5 put x at 200.
            this.width > 0 -> this.width * fraction
            else -> -9999F
        }
    }
