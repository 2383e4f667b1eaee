/*
 * Switches the screens of a BaseActivity by replacing whatever fragment sits in containerId with a
 * newly built one. Every navigate method takes the same path: begin a transaction on the given
 * FragmentManager, optionally attach an animation through addMyAnimation, optionally add a back
 * stack entry, replace the container, then commit with commitAllowingStateLoss. The methods differ
 * only in the target fragment, its arguments, the animation type and whether Back can return to
 * the previous screen. The activity reference is used only by the shared-element photo transition.
 */
package de.dalrodex.library.utils

import android.view.View

import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager

import com.sample.eternal.animations.AnimationType
import com.sample.eternal.animations.addMyAnimation
import com.sample.eternal.animations.addMyAnimationWithSharedElement

import de.dalrodex.library.BaseActivity
import de.dalrodex.library.fragments.DashboardFragment
import de.dalrodex.library.fragments.GuideDetailFragment
import de.dalrodex.library.fragments.GuideInfosFragment
import de.dalrodex.library.fragments.GuidesListFragment
import de.dalrodex.library.fragments.GuidesMapFragment
import de.dalrodex.library.fragments.MyGuidesListFragment
import de.dalrodex.library.fragments.MyGuidesMapFragment
import de.dalrodex.library.fragments.MyToursListFragment
import de.dalrodex.library.fragments.PhotoPagerFragment
import de.dalrodex.library.fragments.PoiDetailFragment
import de.dalrodex.library.fragments.RedeemVoucherFragment
import de.dalrodex.library.fragments.SettingsFragment
import de.dalrodex.library.fragments.TourDetailFragment
import de.dalrodex.library.fragments.TourMapFragment
import de.dalrodex.library.fragments.ToursMapFragment
import de.dalrodex.library.fragments.ToursViewPagerFragment

/**
 * containerId must identify a view container hosted by the activity that owns fragmentManager,
 * because every navigation replaces that container's contents.
 */
class NavigationController(
    private val containerId: Int,
    private val fragmentManager: FragmentManager,
    private val activity: BaseActivity
) {


    /**
     * The two flags are independent, so the defaults give no animation but a back stack entry;
     * group may be null and is passed straight to GuidesListFragment.newInstance.
     */
    fun navigateToGuidesListFragment(withFlip: Boolean = false, withBackstack: Boolean = true, group: String? = null) {
        val transaction = fragmentManager.beginTransaction()
        if (withFlip) {
            transaction.addMyAnimation(AnimationType.FLIP)
        }
        // A null back stack name means the entry can only be popped in order, not targeted by
        // name.
        if (withBackstack) {
            transaction.addToBackStack(null)
        }

        // commitAllowingStateLoss lets the commit run even after the activity has saved its state,
        // at the cost that this navigation may be lost if the activity is later restored from that
        // state.
        transaction.replace(
            containerId,
            GuidesListFragment.newInstance(group)
        )
            .commitAllowingStateLoss()
    }

    /**
     * Unlike the list variant, the flip here is unconditional and only the back stack entry is
     * optional.
     */
    fun navigateToGuidesMapFragment(withBackstack: Boolean = true) {
        val transaction = fragmentManager
            .beginTransaction()
            .addMyAnimation(AnimationType.FLIP)
        if (withBackstack)
            transaction.addToBackStack(null)
        transaction.replace(
            containerId,
            GuidesMapFragment.newInstance()
        ).commitAllowingStateLoss()
    }

    fun navigateToGuideDetailFragment(
        guideId: Int,
        sku: String? = "",
        bought: Boolean = false,
        withBackstack: Boolean = true
    ) {
        // Inside with, the transaction returned by addMyAnimation is the receiver, so
        // addToBackStack and replace act on that same transaction.
        with(fragmentManager.beginTransaction().addMyAnimation(AnimationType.SLIDE)) {
            if (withBackstack)
                addToBackStack(null)
            replace(
                containerId,
                GuideDetailFragment.newInstance(guideId, sku, bought)
            ).commitAllowingStateLoss()
        }
    }

    /**
     * Always flips and always adds a back stack entry, with no switch for either.
     */
    fun navigateToToursMap(guideId: Int, isBought: Boolean) {
        fragmentManager
            .beginTransaction()
            .addMyAnimation(AnimationType.FLIP)
            .addToBackStack(null).replace(
            containerId,
            ToursMapFragment.newInstance(guideId, isBought)
        ).commitAllowingStateLoss()
    }

    /**
     * withBackstack defaults to false here, unlike most other methods, so by default Back does not
     * return to the previous screen.
     */
    fun navigateToToursViewPager(
        guideId: Int,
        bought: Boolean,
        withFlip: Boolean = false,
        withBackstack: Boolean = false
    ) {
        // The choice is binary: withFlip true gives FLIP and false gives SLIDE, so this screen is
        // always animated.
        with(
            fragmentManager.beginTransaction().addMyAnimation(
                if (withFlip) AnimationType.FLIP else AnimationType.SLIDE
            )
        ) {
            if (withBackstack)
                addToBackStack(null)
            replace(
                containerId,
                ToursViewPagerFragment.newInstance(guideId, bought)
            ).commitAllowingStateLoss()
        }

    }

    /**
     * Always slides and always adds a back stack entry; the two Boolean flags are only forwarded
     * to TourDetailFragment.newInstance.
     */
    fun navigateToTourDetailFragment(
        tourId: Int,
        loadWithPrivateData: Boolean = false,
        downloable: Boolean = false
    ) {
        fragmentManager
            .beginTransaction()
            .addMyAnimation(AnimationType.SLIDE)
            .addToBackStack(null).replace(
            containerId,
            TourDetailFragment.newInstance(tourId, loadWithPrivateData, downloable)
        ).commitAllowingStateLoss()
    }

    fun navigateToGuideInfosFragment(guideId: Int) {
        fragmentManager
            .beginTransaction()
            .addMyAnimation(AnimationType.SLIDE)
            .addToBackStack(null).replace(
            containerId,
            GuideInfosFragment.newInstance(guideId)
        ).commitAllowingStateLoss()
    }

    fun navigateToTourMap(tourId: Int, tourName: String, withBackstack: Boolean = true) {
        with(fragmentManager.beginTransaction().addMyAnimation(AnimationType.SLIDE)) {
            if (withBackstack)
                addToBackStack(null)
            replace(
                containerId,
                TourMapFragment.newInstance(tourId, tourName)
            )
            commitAllowingStateLoss()
        }
    }

    fun navigateToPoiDetailFragment(tourId: Int, poiId: Long) {
        fragmentManager
            .beginTransaction()
            .addMyAnimation(AnimationType.SLIDE)
            .addToBackStack(null).replace(
            containerId,
            PoiDetailFragment.newInstance(tourId, poiId)
        ).commitAllowingStateLoss()
    }

    fun navigateToPhotoPagerFragment(
        photos: ArrayList<PhotoPagerFragment.Photo>,
        selectedPhotoId: Long,
        sharedElement: View
    ) {
        // Postponing before the commit holds this fragment's enter transition until
        // startPostponedEnterTransition is called on it.
        val frag = PhotoPagerFragment.newInstance(photos, selectedPhotoId)
        frag.postponeEnterTransition()

        // Shared elements are matched by transition name, so the name is built from the selected
        // id, e.g. id 42 gives "photo_42", and the entering view must carry the same name.
        ViewCompat.setTransitionName(sharedElement, "photo_$selectedPhotoId")

        // The same frag instance is handed to addMyAnimationWithSharedElement together with the
        // source view and the activity, and is then used in replace.
        fragmentManager
            .beginTransaction()
            .addMyAnimationWithSharedElement(
                AnimationType.FADE,
                frag,
                sharedElement, activity
            )
            .addToBackStack(null).replace(containerId, frag).commitAllowingStateLoss()
    }

    /**
     * No animation and no back stack entry, so Back from here does not return to the previous
     * screen; the settings and voucher screens below behave the same way.
     */
    fun navigateToMyToursListFragment() {
        fragmentManager
            .beginTransaction()
            .replace(
                containerId,
                MyToursListFragment.newInstance()
            ).commitAllowingStateLoss()
    }

    /**
     * The flip is optional, but this screen is never put on the back stack.
     */
    fun navigateToMyGuidesListFragment(withFlip: Boolean = false) {
        with(fragmentManager.beginTransaction()) {
            if (withFlip) addMyAnimation(AnimationType.FLIP)
            replace(
                containerId,
                MyGuidesListFragment.newInstance()
            )
            commitAllowingStateLoss()
        }
    }

    fun navigateToMyGuidesMapFragment() {
        fragmentManager
            .beginTransaction()
            .addMyAnimation(AnimationType.FLIP)
            .addToBackStack(null).replace(
            containerId,
            MyGuidesMapFragment.newInstance()
        ).commitAllowingStateLoss()
    }


    /**
     * Fades in without a back stack entry, and builds DashboardFragment through its constructor
     * rather than a newInstance factory.
     */
    fun navigateToDashboard() {
        fragmentManager
            .beginTransaction()
            .addMyAnimation(AnimationType.FADE)
            .replace(
                containerId,
                DashboardFragment()
            ).commitAllowingStateLoss()
    }


    fun navigateToSettingsFragment() {
        fragmentManager
            .beginTransaction()
            .replace(
                containerId,
                SettingsFragment.newInstance()
            ).commitAllowingStateLoss()
    }


    fun navigateToRedeemVoucherFragment(guideId: Int) {
        fragmentManager
                .beginTransaction()
                .replace(
                        containerId,
                        RedeemVoucherFragment.newInstance(guideId)
                ).commitAllowingStateLoss()
    }


}
