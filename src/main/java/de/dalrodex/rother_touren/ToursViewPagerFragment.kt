/*
 * Loads one guide's routes from the REST client on a background thread, then fills a ViewPager
 * with four tabs that each list those routes in a different order. newInstance puts the guide id
 * into the arguments, onCreate reads it into guideId, and onViewCreated starts loadRoutes.
 * loadRoutes shows a progress dialog on the UI thread and runs loadDataSync in the background,
 * which stores the routes field. Back on the UI thread it builds the adapter from those routes and
 * links the tabs to the pager. If the load throws, the dialog is dismissed and the pager gets no
 * adapter.
 */
package de.dalrodex.rother_touren

import android.app.ProgressDialog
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

import de.dalrodex.rother_touren.network.RestClientObject
import de.dalrodex.rother_touren.network.Route

import java.io.IOException

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ToursViewPagerFragment : BaseFragment() {
    /**
     * Stays 0 until onCreate reads the argument.
     */
    private var guideId: Int = 0

    /**
     * Built only on the first successful load, so later loads keep the routes it was built with.
     */
    var adapterViewPager: SampleFragmentPagerAdapter? = null
    lateinit var tabLayout: TabLayout

    /**
     * Written by loadDataSync on the background thread and read later on the UI thread; stays null
     * until a load succeeds.
     */
    private var routes: List<Route>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_viewpager, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each new view starts a fresh network load.
        loadRoutes()
    }

    fun loadRoutes() {

        doAsync {

            var dialog: ProgressDialog? = null

            uiThread {
                dialog = ProgressDialog(activity, R.style.AppCompatAlertDialogStyle)
                dialog?.isIndeterminate = true
                dialog?.setTitle("Lade")
                dialog?.setMessage("Bite warten")
                dialog?.show()
            }

            // The UI-thread blocks are posted in order, so a dismiss runs after the dialog has
            // been created.
            try {
                loadDataSync()
            } catch (e: Exception) {
                uiThread { dialog?.dismiss() }
                // Returning here skips the pager setup, so no adapter is attached.
                return@doAsync
            }


            uiThread {
                // The view may be gone by the time this runs, so the pager lookup allows null.
                val viewPager: ViewPager? = view?.findViewById(R.id.viewPager)
                if (adapterViewPager == null && activity is AppCompatActivity) {
                    // routes is non-null here because loadDataSync returned without throwing.
                    adapterViewPager = SampleFragmentPagerAdapter(childFragmentManager, routes!!)
                }
                viewPager?.adapter = adapterViewPager
                tabLayout = view!!.findViewById(R.id.tabs)
                tabLayout.setupWithViewPager(viewPager)

                dialog?.dismiss()
            }
        }
    }


    fun loadDataSync() {
        val call = RestClientObject.client.getRoutes(guideId)
        val response = call.execute()

        // An error status has no body; it fails the load like a network error does.
        this.routes = response.body() ?: throw IOException("HTTP " + response.code())
    }


    /**
     * Builds one page per title, and the position picks the sort order.
     */
    class SampleFragmentPagerAdapter(private val fragmentManager: FragmentManager, private val routes: List<Route>) : FragmentPagerAdapter(fragmentManager) {

        private val titles: List<String> = listOf("Entfernung", "Dauer", "Schwierigkeit", "A-z")

        override fun getCount() = titles.size

        // Each tab shows the same routes in a different order
        override fun getItem(position: Int): Fragment {
            // With durations 3, 1, 2, tab 0 keeps the server order and tab 1 gives 1, 2, 3. Tab 2
            // sorts by altDown and breaks ties by duration, and any other position sorts by name.
            val list = when (position) {
                0 -> routes
                1 -> routes.sortedWith(compareBy { it.duration } )
                2 -> routes.sortedWith(compareBy({ it.altDown }, { it.duration } ))
                else -> routes.sortedWith(compareBy { it.name } )
            }

            return ToursListFragment(list)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }


    companion object {
        /**
         * The same key is written by newInstance and read in onCreate.
         */
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"

        fun newInstance(guideId: Int): ToursViewPagerFragment {
            val f = ToursViewPagerFragment()
            val b = Bundle()
            b.putInt(BUNDLE_GUIDE_ID, guideId)

            f.arguments = b
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing bundle or key gives 0.
        guideId = arguments?.getInt(BUNDLE_GUIDE_ID) ?: 0
    }
}
