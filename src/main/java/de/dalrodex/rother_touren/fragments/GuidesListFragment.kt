/*
 * Shows the guides from the activity-scoped GuideViewModel as a list grouped by guide type, each
 * group under a caption with its count, optionally narrowed by a search text. syncUI clears the
 * search text and observes allGuides; each emission goes through processDataContainer to showData,
 * which rebuilds the whole widget model and hands it to the adapter. The search menu item writes
 * into the same view model's search text, which showData reads back from the container.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import android.view.Menu
import android.view.View

import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.GuideViewModel
import de.dalrodex.rother_touren.experimental.GuidesContainer
import de.dalrodex.rother_touren.livedata.Logger
import de.dalrodex.rother_touren.network.enums.GuideType
import de.dalrodex.rother_touren.utils.DownloadedUtils
import de.dalrodex.rother_touren.utils.MenuUtils
import de.dalrodex.rother_touren.utils.PurchaseHelper
import de.dalrodex.rother_touren.utils.SortGuideByName
import de.dalrodex.rother_touren.widgets.dynamics.ListCaptionWidget
import de.dalrodex.rother_touren.widgets.dynamics.ListItemWidget
import de.dalrodex.rother_touren.widgets.dynamics.NoDataWidget

class GuidesListFragment : BaseDynamicWidgetFragment() {

    companion object {
        fun newInstance(): GuidesListFragment {
            return GuidesListFragment()
        }
    }

    override val hasOptionsMenu: Boolean
        get() = true

    override fun syncUI(activity: FragmentActivity) {
        with(activity) {
            val viewModel = ViewModelProviders.of(this)[GuideViewModel::class.java]

            // An empty string counts as blank in showData, so the list starts unfiltered each time
            // the UI is synced.
            viewModel.setSearchText("")

            viewModel.allGuides.observe(
                this@GuidesListFragment,
                object : Observer<GuidesContainer> {
                    override fun onChanged(container: GuidesContainer?) {
                        // getString and the adapter need an attached fragment, so emissions that
                        // arrive while detached are only logged.
                        if (isAdded)
                            processDataContainer(container, ::showData)
                        else
                            Logger.logCrashlytics("Fragment Not Added")
                    }
                })
        }
    }

    fun showData(dataContainer: GuidesContainer) {
        // The container must carry guides, searchText and purchases; a null in any of them throws
        // here.
        val allGuides = dataContainer.guides!!
        val searchText = dataContainer.searchText!!
        val boughtGuides = PurchaseHelper.getBoughtGuidesIds(dataContainer.guides!!, dataContainer.purchases!!)
        val downloadedGuides = DownloadedUtils.getDownloadedGuides().map { it.guideId }

        // The match is a case-insensitive substring, and whitespace-only text shows all guides;
        // for example "alp" matches "Alpen".
        val finalList = if (!searchText.isBlank())
            allGuides.filter { it.name.contains(searchText, true) }
        else
            allGuides

        val model = DynamicWidgetListModel()

        // Sorting once before grouping keeps every group in name order.
        val sorted = finalList.sortedWith(SortGuideByName())

        // One caption per guide type that has at least one guide, followed by its guides
        listOf(
            getString(R.string.hiking_guides),
            getString(R.string.sled_guides),
            getString(R.string.skitour_guides),
            getString(R.string.show_shoe_guides)
        ).forEach { title ->
            val filtered = sorted.filter { GuideType.getTitleForGuideType(it.type) == title }
            // Groups are matched by comparing localized title strings, so a guide whose type title
            // equals none of the four is left out of the list.
            if (filtered.isNotEmpty()) {
                model.add(ListCaptionWidget().apply {
                    leftText = title
                    rightText = "" + filtered.size
                })
                filtered.forEach { g ->
                    val isBuyGuideDisabled = boughtGuides.contains(g.id)
                    // Bought guides are opened without a SKU
                    val androidSku = if (isBuyGuideDisabled) {
                        ""
                    } else {
                        // A guide that is not bought and has no SKU also gets an empty SKU.
                        g.androidSku ?: ""
                    }
                    model.add(ListItemWidget().apply {
                        this.title = g.name
                        subtitle = g.elementsNr.toString() + " " + getString(R.string.tours)
                        // The lambda captures this guide's id, SKU and bought flag, so each row
                        // opens its own detail screen.
                        onClickListener = View.OnClickListener { navigationController?.navigateToGuideDetailFragment(g.id, androidSku, isBuyGuideDisabled) }
                        isBoughtVisible = isBuyGuideDisabled
                        // downloadedGuides is a list of ids, so this is a linear search per guide.
                        isDownloadedVisible = downloadedGuides.contains(g.id)
                    })
                }
            }
        }
        // The previous model is replaced rather than merged, so rows for guides that dropped out
        // disappear.
        adapter.model = model
    }

    override fun handleMenuItems(menu: Menu) {
        MenuUtils.createSearchMenuItem(
            menu,
            context!!,
            getString(R.string.menu_search),
            R.drawable.abc_ic_search_api_material, {
            // When the activity is gone the search text is not stored; otherwise it reaches the
            // same activity-scoped view model that syncUI observes.
            activity?.run {
                ViewModelProviders.of(this)[GuideViewModel::class.java].setSearchText(it)
            }
        })
        MenuUtils.createMenuItem(
            menu,
            getString(R.string.menu_map),
            R.drawable.ic_navigation_bar_show_on_map, { navigationController?.navigateToGuidesMapFragment(false) })
    }

    /**
     * Only the widget classes registered here can be rendered by the adapter.
     */
    override fun createAdapter() =
        DynamicWidgetListAdapter(activity,
            MapperContext().apply {
                register(ListCaptionWidget::class.java)
                register(ListItemWidget::class.java)
                register(NoDataWidget::class.java)
            })

    override val title: String get() {
        return getString(R.string.title_guides)
    }
}
