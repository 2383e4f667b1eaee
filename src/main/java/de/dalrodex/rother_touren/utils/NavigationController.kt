/*
 * Switches the fragment shown in one container, one method per screen. Each method builds one
 * transaction on the shared FragmentManager: an optional animation, an optional back stack entry,
 * then replace on containerId. It commits with commitAllowingStateLoss, so a call after the
 * activity saved its state does not throw, though that change may be lost if the state is
 * restored. Screens added with a back stack entry can be left with the back button; the others
 * drop the fragment they replace.
 */
package de.dalrodex.rother_touren.utils

import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewCompat
import android.view.View

import com.sample.eternal.animations.AnimationType
import com.sample.eternal.animations.addMyAnimation
import com.sample.eternal.animations.addMyAnimationWithSharedElement

import de.dalrodex.rother_touren.BaseActivity
import de.dalrodex.rother_touren.fragments.DashboardFragment
import de.dalrodex.rother_touren.fragments.GuideDetailFragment
import de.dalrodex.rother_touren.fragments.GuideInfosFragment
import de.dalrodex.rother_touren.fragments.GuidesListFragment
import de.dalrodex.rother_touren.fragments.GuidesMapFragment
import de.dalrodex.rother_touren.fragments.MyGuidesListFragment
import de.dalrodex.rother_touren.fragments.MyGuidesMapFragment
import de.dalrodex.rother_touren.fragments.MyToursListFragment
import de.dalrodex.rother_touren.fragments.PhotoPagerFragment
import de.dalrodex.rother_touren.fragments.PoiDetailFragment
import de.dalrodex.rother_touren.fragments.SettingsFragment
import de.dalrodex.rother_touren.fragments.TourDetailFragment
import de.dalrodex.rother_touren.fragments.TourMapFragment
import de.dalrodex.rother_touren.fragments.ToursMapFragment
import de.dalrodex.rother_touren.fragments.ToursViewPagerFragment

import java.util.ArrayList

/**
 * containerId is the view the fragments are placed in; activity is only passed on for the shared
 * element transition of the photo pager.
 */
class NavigationController(private val containerId: Int,
                            private val fragmentManager: FragmentManager,
                            private val activity: BaseActivity) {

    /**
     * Both options go through apply, so the flip is only added when withFlip is true, and by
     * default back returns to the previous screen.
     */
    fun navigateToGuidesListFragment(withFlip: Boolean = false, withBackstack : Boolean = true) {
        fragmentManager.beginTransaction().apply { if (withFlip) addMyAnimation(AnimationType.FLIP)
                                                   if(withBackstack) addToBackStack(null) }
                .replace(containerId, GuidesListFragment.newInstance())
                .commitAllowingStateLoss()
    }

    /**
     * Always flips; with withBackstack false no entry is recorded, so back cannot return to the
     * replaced fragment.
     */
    fun navigateToGuidesMapFragment(withBackstack: Boolean = true) {
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.FLIP)
                .apply { if(withBackstack) addToBackStack(null) }
                .replace(containerId, GuidesMapFragment.newInstance())
                .commitAllowingStateLoss()
    }

    /**
     * sku defaults to an empty string and may be null; all three values are handed to
     * GuideDetailFragment.newInstance unchanged.
     */
    fun navigateToGuideDetailFragment(guideId: Int, sku:String? = "", bought:Boolean = false) {
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.SLIDE)
                .addToBackStack(null)
                .replace(containerId, GuideDetailFragment.newInstance(guideId, sku, bought))
                .commitAllowingStateLoss()
    }

    /**
     * Always flips and always records a back stack entry.
     */
    fun navigateToToursMap(guideId: Int, isBought:Boolean) {
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.FLIP)
                .addToBackStack(null)
                .replace(containerId, ToursMapFragment.newInstance(guideId, isBought))
                .commitAllowingStateLoss()
    }

    /**
     * Unlike most methods here, withBackstack defaults to false; the animation is FLIP when
     * withFlip is true, otherwise SLIDE, so a call with defaults slides in with no back entry.
     */
    fun navigateToToursViewPager(guideId: Int, bought: Boolean, withFlip : Boolean = false, withBackstack : Boolean = false) {
        fragmentManager.beginTransaction()
                .addMyAnimation(if(withFlip) AnimationType.FLIP else AnimationType.SLIDE).apply{
                    if(withBackstack) addToBackStack(null) }
                .replace(containerId, ToursViewPagerFragment.newInstance(guideId, bought))
                .commitAllowingStateLoss()
    }

    /**
     * Both flags default to false and are passed to TourDetailFragment.newInstance as given.
     */
    fun navigateToTourDetailFragment(tourId: Int, loadWithPrivateData: Boolean = false, downloable : Boolean = false) {
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.SLIDE)
                .addToBackStack(null)
                .replace(containerId, TourDetailFragment.newInstance(tourId, loadWithPrivateData, downloable))
                .commitAllowingStateLoss()
    }

    fun navigateToGuideInfosFragment(guideId: Int) {
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.SLIDE)
                .addToBackStack(null)
                .replace(containerId, GuideInfosFragment.newInstance(guideId))
                .commitAllowingStateLoss()
    }

    /**
     * The tour name travels to the map fragment with its id; a back entry is recorded unless
     * withBackstack is false.
     */
    fun navigateToTourMap(tourId: Int,tourName: String, withBackstack:Boolean = true) {
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.SLIDE)
                .apply { if(withBackstack) addToBackStack(null) }
                .replace(containerId, TourMapFragment.newInstance(tourId,tourName))
                .commitAllowingStateLoss()
    }

    fun navigateToPoiDetailFragment(tourId: Int, poiId: Long) {
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.SLIDE)
                .addToBackStack(null)
                .replace(containerId, PoiDetailFragment.newInstance(tourId, poiId))
                .commitAllowingStateLoss()
    }

    fun navigateToPhotoPagerFragment(photos: ArrayList<PhotoPagerFragment.Photo>, selectedPhotoId: Long, sharedElement: View) {
        val fragment = PhotoPagerFragment.newInstance(photos, selectedPhotoId)
        // The fragment's enter transition stays held back until startPostponedEnterTransition is
        // called for it.
        fragment.postponeEnterTransition()
        ViewCompat.setTransitionName(sharedElement, "photo_ + selectedPhotoId")
        // The shared element helper is called inside apply, so its result is ignored and the chain
        // continues on the same transaction.
        fragmentManager.beginTransaction()
                .apply { addMyAnimationWithSharedElement(AnimationType.FADE, fragment, sharedElement, activity) }
                .addToBackStack(null)
                .replace(containerId, fragment)
                .commitAllowingStateLoss()
    }
    /**
     * No animation and no back stack entry: the list simply replaces the current fragment.
     */
    fun navigateToMyToursListFragment() {
        fragmentManager.beginTransaction()
                .replace(containerId, MyToursListFragment.newInstance())
                .commitAllowingStateLoss()
    }

    /**
     * Flips only on request and never records a back stack entry.
     */
    fun navigateToMyGuidesListFragment(withFlip : Boolean = false) {
        fragmentManager.beginTransaction().apply{ if(withFlip) addMyAnimation(AnimationType.FLIP) }
                .replace(containerId, MyGuidesListFragment.newInstance())
                .commitAllowingStateLoss()
    }

    fun navigateToMyGuidesMapFragment() {
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.SLIDE)
                .addToBackStack(null)
                .replace(containerId, MyGuidesMapFragment.newInstance())
                .commitAllowingStateLoss()
    }
    /**
     * Fades in without a back stack entry; a new DashboardFragment is built directly rather than
     * through a newInstance factory.
     */
    fun navigateToDashboard(){
        fragmentManager.beginTransaction()
                .addMyAnimation(AnimationType.FADE)
                .replace(containerId, DashboardFragment())
                .commitAllowingStateLoss()
    }
    /**
     * Like the tours list, no animation and no back stack entry.
     */
    fun navigateToSettingsFragment() {
        fragmentManager.beginTransaction()
                .replace(containerId, SettingsFragment.newInstance())
                .commitAllowingStateLoss()
    }
}
