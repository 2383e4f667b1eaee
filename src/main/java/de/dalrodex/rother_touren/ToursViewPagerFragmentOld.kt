/*
 * Shows the same four-tab pager as ToursViewPagerFragment but loads no data. The adapter is built
 * synchronously in onViewCreated, and every page gets a ToursListFragment with an empty list. The
 * tabs are wired to the pager right after the adapter is set.
 */
package de.dalrodex.rother_touren

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.jalmevel.duslo.ui.fragment.BaseFragment

class ToursViewPagerFragmentOld : BaseFragment() {

    var adapterViewPager: SampleFragmentPagerAdapter? = null
    lateinit var tabLayout: TabLayout


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_viewpager, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewPager: ViewPager = view.findViewById(R.id.viewPager)
        // The adapter is only created when the host is an AppCompatActivity; otherwise the pager
        // gets a null adapter.
        if (adapterViewPager == null && activity is AppCompatActivity) {
            adapterViewPager = SampleFragmentPagerAdapter(childFragmentManager)
        }
        viewPager.adapter = adapterViewPager

        tabLayout = view.findViewById(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)
    }


    class SampleFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        private val titles: List<String> = listOf("Entfernung", "Dauer", "Schwierigkeit", "A-z")

        /**
         * Four pages, one per title.
         */
        override fun getCount() = titles.size

        override fun getItem(position: Int): Fragment {
            // The position is ignored, so all four pages show the same empty list.
            return ToursListFragment(emptyList())
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        private val colors: List<Int> = listOf(R.color.white, R.color.black, R.color.gray, R.color.rotherRed)
    }
}
