/*
 * Hosts four tabs that each show the guide's tour list in a different sort order, plus a menu item
 * that opens the same guide on the map. onCreate reads the guide id and bought flag from the
 * arguments written by newInstance. onViewCreated builds the pager adapter, which creates one
 * ToursListFragment per tab from those values. While the view exists the action bar's elevation is
 * zero, and onDestroyView restores it.
 */
package de.dalrodex.rother_touren.fragments

import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.utils.MenuUtils

class ToursViewPagerFragment : BaseFragment() {

    private var guideId: Int = 0
    var adapterViewPager: TourListFragmentPagerAdapter? = null
    var bought = false

    override val title: String get(){ return getString(R.string.tours)}

    override val hasOptionsMenu: Boolean = true

    /**
     * Kept so onCreateView can reuse an already inflated layout; cleared in onDestroyView.
     */
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_viewpager, container, false) ?: throw NullPointerException()

        // On Lollipop and later the action bar shadow is removed while the tabs are shown;
        // onDestroyView sets it back to 4 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (activity as AppCompatActivity).supportActionBar?.elevation = 0f
        }
        // Clearing the adapter forces onViewCreated to build a new one for every new view.
        adapterViewPager = null
        return rootView
    }

    override fun onDestroyView() {
        rootView = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (activity as AppCompatActivity).supportActionBar?.elevation = DisplayUtils.dpToPx(context!!, 4f)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (adapterViewPager == null) {
            val childFM: FragmentManager = childFragmentManager
            val transaction = childFM.beginTransaction()
            // Old page fragments are removed synchronously before the new adapter is made.
            // FragmentPagerAdapter looks up existing fragments in this manager, so without this
            // step it would reattach pages from an earlier view instead of creating fresh ones.
            childFM.fragments.filterNotNull().forEach { transaction.remove(it) }
            transaction.commitNow()

            adapterViewPager = TourListFragmentPagerAdapter(childFM, guideId, bought)
        }
        val vpPager: ViewPager = requireView().findViewById(R.id.viewPager)
        // With four pages, a limit of 3 keeps every tab alive once it has been created.
        vpPager.offscreenPageLimit = 3
        vpPager.adapter = adapterViewPager
        val tabLayout: TabLayout = requireView().findViewById(R.id.tabs)
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(vpPager)
    }

    override fun handleMenuItems(menu: Menu) {
        MenuUtils.createMenuItem(menu, getString(R.string.menu_map), R.drawable.ic_navigation_bar_show_on_map, {
            navigationController?.navigateToToursMap(guideId, bought)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before super.onCreate so the fields are already set when
        // BaseFragment's onCreate runs.
        guideId = arguments?.getInt(BUNDLE_GUIDE_ID) ?: 0
        bought = arguments?.getBoolean(BUNDLE_GUIDE_IS_BOUGHT) ?: false
        super.onCreate(savedInstanceState)
    }

    companion object {
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"
        val BUNDLE_GUIDE_IS_BOUGHT = "de.dalrodex.rother_touren.BUNDLE_GUIDE_IS_BOUGHT"

        fun newInstance(guideId: Int, isBought: Boolean): ToursViewPagerFragment {
            val fragment = ToursViewPagerFragment()
            val args = Bundle()
            args.putInt(BUNDLE_GUIDE_ID, guideId)
            args.putBoolean(BUNDLE_GUIDE_IS_BOUGHT, isBought)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Supplies one ToursListFragment per sort type; the page count equals the number of titles.
     */
    class TourListFragmentPagerAdapter(fm: FragmentManager, private val guideId: Int, val bought: Boolean) : FragmentPagerAdapter(fm) {

        // Der Adapter hat kein getString, daher wird der App-Kontext verwendet.
        private val titles = listOf(
                getAppContext(this).getString(R.string.distance),
                getAppContext(this).getString(R.string.duration),
                getAppContext(this).getString(R.string.difficulty),
                getAppContext(this).getString(R.string.alphabet)
        )

        override fun getCount(): Int = titles.size

        override fun getItem(position: Int): ToursListFragment {

            // Positions must follow the order of titles: 0 is distance, 1 is time, 2 is
            // difficulty, and 3 or any higher position falls to alphabetical.
            val type = when(position){
                0 ->  ToursListFragment.SortType.DISTANCE
                1 ->  ToursListFragment.SortType.TIME
                2 ->  ToursListFragment.SortType.DIFFICULTY
                else ->  ToursListFragment.SortType.ALPHABET
            }

            return ToursListFragment.newInstance(guideId, type, bought)
        }

        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }
}
