/*
 * Shows guides as a grouped, searchable list of dynamic widgets, fed by the activity-scoped
 * GuideViewModel. syncUI clears the search text, sets the view model's group from the fragment
 * arguments and observes allGuides. Each update goes through processDataContainer into showData,
 * which filters by search text, sorts by name and builds a caption plus item rows for each guide
 * type. createAdapter registers the widget types that showData emits, and the menu search box
 * writes into the same view model. The group must be read in onCreate before syncUI uses it.
 */
package de.dalrodex.library.fragments

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.library.R
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.experimental.GuidesContainer
import de.dalrodex.library.livedata.Logger
import de.dalrodex.library.network.enums.GuideType
import de.dalrodex.library.utils.ConfigUtils
import de.dalrodex.library.utils.DownloadedUtils
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.PurchaseHelper
import de.dalrodex.library.utils.SortGuideByName
import de.dalrodex.library.widgets.dynamics.ListCaptionWidget
import de.dalrodex.library.widgets.dynamics.ListItemWidget
import de.dalrodex.library.widgets.dynamics.NoDataWidget
import unnamed.Constants

/**
 * Argument key under which newInstance stores the group and onCreate reads it back.
 */
const val BUNDLE_GUIDE_GROUP = "BUNDLE_GUIDE_GROUP"
open class GuidesListFragment : BaseDynamicWidgetFragment() {

    override val title: String get() = getString(R.string.title_guides)

    /**
     * Null when the fragment was built without arguments or with a null group.
     */
    var group: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        group = arguments?.getString(BUNDLE_GUIDE_GROUP)
    }

    override fun onResume() {
        super.onResume()
        // Only the anniversary group gets its own title; every other group keeps the default
        // title.
        if (group == Constants.ANNIVERSARY_GUIDES_GROUP) {
            val title = getString(R.string.anniversary_guides)
            setTitle(title)
        }
    }

    override fun syncUI(activity: FragmentActivity) {
        val guideViewModel = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
        // The view model is shared at activity level, so a query typed earlier is cleared on each
        // sync.
        guideViewModel.setSearchText("")
        group?.run {
            // A null or blank group leaves the view model's current group untouched.
            if (isNotBlank()) {
                guideViewModel.guideGroup = this
            }
        }
        guideViewModel.allGuides.observe(this, Observer { rc ->

            if (isAdded) {

                processDataContainer(rc) { gc ->

                    showData(gc)
                }


            } else {
                Logger.logCrashlytics("Fragment Not Added")
            }


            // Runs whether or not the fragment is added, so the group's downloaded flag is set
            // even when nothing is drawn.
            rc?.apply {
                if (isDataReady()) {
                    ConfigUtils.setDownloadedAtLeastOnce(group ?: "")
                }
            }

        })
    }

    fun showData(gc: GuidesContainer) {
        // The guides, the search text and the purchases are all required to be non-null; a null
        // here throws.
        var guides = gc.getGuides()!!
        val searchName = gc.getSearchText()!!
        val boughtGuidesIds = PurchaseHelper.getBoughtGuidesIds(gc.getGuides()!!, gc.getPurchases()!!)

        val downloaded = DownloadedUtils.getDownloadedGuides().map { it.guideId }


        guides.apply {

            if (searchName.isNotBlank()) {
                // Case-insensitive substring match, e.g. "alp" keeps "Alpine Loop". Inside apply,
                // filter runs on the list that guides held before this assignment.
                guides = filter { it.name.contains(searchName, true) }
            }

            val dynamicModel = DynamicWidgetListModel()


            // Sorting once here keeps name order inside each per-type slice below.
            val sortedList = guides.sortedWith(SortGuideByName())



            // guide groups in the order they are shown
            val orderList = listOf<String>( getString(R.string.hiking_guides),
                    getString(R.string.sled_guides),
                    getString(R.string.skitour_guides),
                    getString(R.string.show_shoe_guides))



            // Each title selects the guides whose type maps to it, so a guide whose type maps to
            // none of the four titles is not shown.
            orderList.forEachIndexed { index, title->
                val filter =  sortedList.filter {
                    GuideType.getTitleForGuideType(it.type) == title
                }

                // A type with no guides gets neither a caption nor rows.
                if (filter.isNotEmpty()){

                    dynamicModel.add(ListCaptionWidget().apply {
                        leftText =  title
                        rightText = filter.size.toString()
                        // Only index 0 hides the divider. If there are no hiking guides, the first
                        // visible caption still shows one.
                        showTopDivider = index != 0
                    })

                    filter.forEach { guide ->
                        val isBought = boughtGuidesIds.contains(guide.id)
                        // A bought guide passes a blank SKU to the detail screen. Any other guide
                        // passes its Android SKU, or a blank one if it has none.
                        val androidSkuFinal = if (isBought) "" else guide.androidSku ?: ""
                        dynamicModel.add(ListItemWidget().apply {
                            this.title = guide.name
                            subtitle = "${guide.elementsNr} ${getString(R.string.tours)}"
                            onClickListener = View.OnClickListener {

                                navigationController?.navigateToGuideDetailFragment(guide.id, androidSkuFinal, isBought)
                            }

                            isBoughtVisible = isBought
                            isDownloadedVisible = downloaded.contains(guide.id)
                        })
                    }

                }

            }


            // The whole model is replaced on each update. If there is no adapter yet, the result
            // is dropped.
            adapter?.model = dynamicModel
        }


    }

    /**
     * Every widget type a model may contain must be registered with the mapper.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {

        val mapper = MapperContext()
        mapper.register(ListCaptionWidget::class.java)
        mapper.register(ListItemWidget::class.java)
        mapper.register(NoDataWidget::class.java)

        return DynamicWidgetListAdapter(activity as Context?, mapper)
    }

    override fun handleMenuItems(menu: Menu) {
        // The search callback writes into the same activity-scoped view model that syncUI uses.
        // context!! throws if the fragment is detached.
        MenuUtils.createSearchMenuItem(menu, context!!, getString(R.string.menu_search), R.drawable.abc_ic_search_api_material, {
            activity?.run {
                ViewModelProviders.of(this).get(GuideViewModel::class.java).setSearchText(it)
            }
        })

        MenuUtils.createMenuItem(menu, getString(R.string.menu_map), R.drawable.ic_navigation_bar_show_on_map, {

            navigationController?.navigateToGuidesMapFragment()
        })
    }

    override val hasOptionsMenu: Boolean get() {
        return true
    }

    companion object {

        fun newInstance(): GuidesListFragment {
            return GuidesListFragment()
        }

        /**
         * The group is stored even when null. The parameterless newInstance sets no arguments,
         * which also leaves group null.
         */
        fun newInstance(group : String? = null): GuidesListFragment {
            val args = Bundle()
            args.putString(BUNDLE_GUIDE_GROUP, group)

            val fragment = GuidesListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
