/*
 * Translates an AnimationType into fragment transaction animations and can also set up a
 * shared-element transition. The shared-element path sets up the target fragment and the view
 * first. It then applies the plain animations through the transaction extension, which calls back
 * into addMyAnimation.
 */
package com.sample.eternal.animations

import android.content.Context
import android.os.Build
import android.transition.TransitionInflater
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

object AnimationUtils {

    /**
     * Add animation to fragment transaction based on [animationType]
     */
    fun addMyAnimation(fragmentTransaction: FragmentTransaction, animationType: AnimationType) {
        // NONE falls to the else branch and leaves the transaction without custom animations.
        when (animationType) {
            // Arguments are the enter, exit, pop-enter and pop-exit animations; the pop pair runs
            // when the back stack reverses this transaction.
            AnimationType.SLIDE -> fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            AnimationType.FADE -> fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            AnimationType.FLIP -> fragmentTransaction.setCustomAnimations(R.anim.flip_right_in, R.anim.flip_right_out, R.anim.flip_left_in, R.anim.flip_left_out)
            else -> return
        }
    }

    /**
     * Add animation to fragment transaction based on [animationType] and add shared view element
     */
    fun addMyAnimationWithSharedElement(fragmentTransaction: FragmentTransaction, animationType: AnimationType, fragment: Fragment, sharedElement: View, context: Context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.image_transition)
            fragment.sharedElementReturnTransition = TransitionInflater.from(context).inflateTransition(R.transition.image_transition)
        }

        // A view without a transition name is not registered, so only the fragment animations then
        // apply.
        ViewCompat.getTransitionName(sharedElement)?.let {
            fragmentTransaction.addSharedElement(sharedElement, it)
        }

        fragmentTransaction.addMyAnimation(animationType)
    }
}
