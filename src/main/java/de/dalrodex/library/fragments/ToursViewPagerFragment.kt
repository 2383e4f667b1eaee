/*
 * Hosts four tabs of a guide's tours in a ViewPager linked to a TabLayout, with each tab a
 * ToursListFragment sorted a different way. onCreate reads the guide id and bought flag from the
 * arguments and passes them to every tab and to the map screen. Each new view gets a fresh pager
 * adapter. The action bar is flattened while the view exists and gets its elevation back when the
 * view is destroyed. The search item posts its text to the TourViewModel scoped to the hosting
 * activity.
 */
package de.dalrodex.library.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.dalrodex.library.R
import de.dalrodex.library.components.TourViewModel
import de.dalrodex.library.getAppContext
import de.dalrodex.library.utils.DisplayUtils
import de.dalrodex.library.utils.MenuUtils

class ToursViewPagerFragment : BaseFragment() {
    override val title: String
        get() = getString(R.string.tours)
    override val hasOptionsMenu = true
    private var guideId: Int = 0

    private var rootView: View? = null

    var bought = false

    var adapterViewPager: TourListFragmentPagerAdapter? = null

    class TourListFragmentPagerAdapter(fragmentManager: FragmentManager, private val guideId: Int, val bought : Boolean) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Titles are resolved once per adapter through the application context, and their count
         * sets the number of tabs.
         */
        private val titles = listOf(getAppContext().getString(R.string.distance),
                getAppContext().getString(R.string.duration),
                getAppContext().getString(R.string.difficulty),
                getAppContext().getString(R.string.alphabet))

        override fun getCount() = titles.size

        override fun getItem(position: Int): ToursListFragment {
            // Positions 0 to 2 map to distance, time and difficulty. Position 3, the last of the
            // four tabs, falls through to ALPHABET.
            val type = when (position) {
                0 -> ToursListFragment.SortType.DISTANCE
                1 -> ToursListFragment.SortType.TIME
                2 -> ToursListFragment.SortType.DIFFICULTY
                else -> ToursListFragment.SortType.ALPHABET
            }
            return ToursListFragment.newInstance(guideId, type, bought)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both values are read before super.onCreate runs.
        guideId = arguments?.getInt(BUNDLE_GUIDE_ID) ?: 0
        bought = arguments?.getBoolean(BUNDLE_GUIDE_IS_BOUGHT) ?: false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated only while rootView is null. onDestroyView clears it, so each new
        // view hierarchy is inflated afresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_viewpager, container, false) ?: throw NullPointerException()
        }
        // Flatten the action bar while the tabs are shown
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            ((activity as AppCompatActivity).supportActionBar)?.run {
                this.elevation = 0F
            }
        }
        // Dropping the adapter here makes onViewCreated build a new one for this view.
        adapterViewPager = null

        return rootView
    }

    override fun onDestroyView() {
        rootView = null
        // Restore the action bar elevation
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            ((activity as AppCompatActivity).supportActionBar)?.run {
                // Converts 4 dp to pixels for the current display density.
                this.elevation = DisplayUtils.dpToPx(context ?: throw NullPointerException(), 4F)
            }
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (adapterViewPager == null) {
            childFragmentManager.fragments.clear()
            adapterViewPager = TourListFragmentPagerAdapter(childFragmentManager, guideId, bought)
        }
        // With four pages, a limit of 3 keeps every other tab alive beside the visible one, so
        // switching tabs does not recreate the lists.
        view.findViewById<ViewPager>(R.id.viewPager)!!.offscreenPageLimit = 3
        view.findViewById<ViewPager>(R.id.viewPager)!!.adapter = adapterViewPager
        // The tab labels come from the adapter's getPageTitle.
        view.findViewById<TabLayout>(R.id.tabs)!!.setupWithViewPager(view.findViewById(R.id.viewPager))
    }

    override fun handleMenuItems(menu: Menu) {
        MenuUtils.createSearchMenuItem(menu, context
                ?: throw NullPointerException(), "Search", R.drawable.abc_ic_search_api_material, ::showDataFiltered)
        val mapTitle = getString(R.string.menu_map)
        MenuUtils.createMenuItem(menu, mapTitle, R.drawable.ic_navigation_bar_show_on_map, {
            // The bought flag is passed on so the map can decide whether non-public tours may be
            // opened.
            navigationController?.navigateToToursMap(guideId, bought)
        })
    }

    fun showDataFiltered(text: String) {
        activity?.let {
            ViewModelProviders.of(it).get(TourViewModel::class.java).let { tourModel ->
                tourModel.toursSearchText.postValue(text)
            }
        }
    }

    companion object {
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"
        val BUNDLE_GUIDE_IS_BOUGHT = "de.dalrodex.rother_touren.BUNDLE_GUIDE_IS_BOUGHT"
        fun newInstance(guideId: Int, isBought : Boolean): ToursViewPagerFragment {
            val fragment = ToursViewPagerFragment()
            val args = Bundle()
            args.putInt(BUNDLE_GUIDE_ID, guideId)
            args.putBoolean(BUNDLE_GUIDE_IS_BOUGHT, isBought)
            fragment.arguments = args
            return fragment
        }
    }

}
