/*
 * Builds the "my tours" screen from the activity-scoped GuideViewModel's customToursContainer.
 * Each emission rebuilds the whole list model: a downloaded section from customTours, then a
 * favourites section from locally stored favourites, each with a placeholder when empty. Removing
 * a downloaded tour deletes it on a background pool and updates the list on the UI thread, while
 * removing a favourite happens synchronously. The options menu's delete item toggles
 * showRemoveButtons and applies it to every ListItemWidget, and createAdapter must register each
 * widget class the model can hold.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.Menu
import android.widget.Toast

import cz.jalmevel.util.ScreenUtils
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.GuideViewModel
import de.dalrodex.rother_touren.experimental.CustomToursContainer
import de.dalrodex.rother_touren.utils.DeleteHelper
import de.dalrodex.rother_touren.utils.DownloadedUtils
import de.dalrodex.rother_touren.utils.FavouritesAndBoughtUtils
import de.dalrodex.rother_touren.utils.MenuUtils
import de.dalrodex.rother_touren.utils.PurchaseHelper
import de.dalrodex.rother_touren.utils.TourTextFormatter
import de.dalrodex.rother_touren.widgets.dynamics.ListCaptionWidget
import de.dalrodex.rother_touren.widgets.dynamics.ListItemWidget
import de.dalrodex.rother_touren.widgets.dynamics.NoDataWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.coroutines.experimental.POOL

class MyToursListFragment : BaseDynamicWidgetFragment() {
    companion object {
        fun newInstance(): MyToursListFragment {
            return MyToursListFragment()
        }
    }

    override val title: String
        get() = getString(R.string.my_tours)

    override val hasOptionsMenu: Boolean = true

    /**
     * Flipped only by the delete menu item; the remove listeners force remove buttons visible
     * without changing this flag.
     */
    var showRemoveButtons = false

    override fun syncUI(activity: FragmentActivity) {
        // The ViewModel comes from the activity, so its data is shared with that activity's other
        // fragments; passing this ties the observer to the fragment's lifecycle.
        ViewModelProviders.of(activity).get(GuideViewModel::class.java).customToursContainer.observe(this, Observer { dataContainer ->
            processDataContainer(dataContainer, {
                showData(it)
            })
        })
    }

    /**
     * Replaces the adapter's model on every call, and null lists in the container count as empty.
     */
    private fun showData(toursCustomContainer: CustomToursContainer) {
        var customTours = toursCustomContainer.customTours ?: emptyList()
        var purchases = toursCustomContainer.purchases ?: emptyList()
        val guides = toursCustomContainer.guides ?: emptyList()
        // Reused for each favourite to decide both the bought badge and whether the detail screen
        // is opened with access.
        val boughtGuidesIds = PurchaseHelper.getBoughtGuidesIds(guides, purchases)

        val model = DynamicWidgetListModel()

        val favouriteTours = FavouritesAndBoughtUtils.getFavouriteTours()
        val downloadedGuides = DownloadedUtils.getDownloadedGuides()
        val downloadedTours = DownloadedUtils.getDownloadedTours()
        val captions = listOf(getString(R.string.downloaded_tours), getString(R.string.favorite_tours))

        val downloadedCaption = ListCaptionWidget()
        downloadedCaption.setLeftText(captions[0])
        model.add(downloadedCaption)

        for (shorten in customTours) {
            val widget = ListItemWidget()
            widget.setTitle(shorten.name)
            widget.setSubtitle(TourTextFormatter.getSubtitleCustom(shorten))
            widget.setOnClickListener({
                navigationController?.navigateToTourMap(shorten.id, shorten.name)
            })


            widget.setOnRemoveClickListener({
                // delete in the background, then update the list on the UI thread
                async(POOL) {
                    try {
                        DeleteHelper.deleteTour(shorten.id)
                    } catch (e: Exception) {
                        activity?.let { act ->
                            act.runOnUiThread {
                                Toast.makeText(act, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
                            }
                        }
                        // Returning here skips the removal below, so a row whose deletion failed
                        // stays in the list.
                        return@async
                    }
                    // If the fragment is detached, activity is null and the list is not updated.
                    activity?.runOnUiThread {
                        model.remove(widget)
                        // After a removal every item shows its remove button, keeping the list in
                        // delete mode after the rebind.
                        adapter.model.filterIsInstance<ListItemWidget>().forEach {
                            it.showRemove(true)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            })
            model.add(widget)
        }
        // Keeps the downloaded section visible with a message instead of showing a bare caption.
        if (customTours.isEmpty()) {
            model.add(getEmptyWidget(getString(R.string.no_downloaded_tours)))
        }


        val favoriteCaption = ListCaptionWidget()
        favoriteCaption.setLeftText(captions[1])
        model.add(favoriteCaption)
        for (tour in favouriteTours) {
            // A favourite counts as purchased when its guide's id is among the bought guide ids.
            val isPurchased = boughtGuidesIds.any { it as Int == tour.guideId }
            // Marked downloaded if its whole guide is downloaded or this tour alone is, e.g. tour
            // 5 of guide 2 matches when guide 2 is in downloadedGuides.
            val isDownloaded = downloadedGuides.any { it.guideId == tour.guideId } || downloadedTours.any { it.tourId == tour.tourId }

            val widget = ListItemWidget()
            widget.setTitle(tour.tourName)
            widget.setSubtitle(tour.guideName)
            widget.setOnClickListener({
                // Stores the guide id in the global view model before navigating to the tour
                // detail.
                Application.globalViewModel.actualGuideId.value = tour.guideId
                // The flag is true for a tour with status "PUBLIC" or one whose guide was bought.
                navigationController?.navigateToTourDetailFragment(tour.tourId, tour.status == "PUBLIC" || isPurchased)
            })
            widget.setOnRemoveClickListener({
                // Runs on the UI thread with no background step, unlike the downloaded-tour
                // removal.
                FavouritesAndBoughtUtils.deleteTourFromFavourites(tour.tourId)
                adapter.model.filterIsInstance<ListItemWidget>().forEach {
                    it.showRemove(true)
                }
                model.remove(widget)
                adapter.notifyDataSetChanged()

            })
            widget.setDownloadedVisible(isDownloaded)
            widget.setBoughtVisible(isPurchased)
            model.add(widget)
        }
        if (favouriteTours.isEmpty()) {
            model.add(getEmptyWidget(getString(R.string.no_favorite_tours)))
        }
        adapter.setModel(model)
    }

    private fun getEmptyWidget(textStr: String): TextWidget {
        val textWidget = TextWidget()
        textWidget.text = textStr
        textWidget.gravity = Gravity.LEFT
        // Padding values are given in dp and converted to pixels, then truncated by toInt.
        textWidget.paddingBottom = ScreenUtils.convertDpToPixel(16f).toInt()
        textWidget.paddingTop = ScreenUtils.convertDpToPixel(16f).toInt()
        textWidget.paddingLeft = ScreenUtils.convertDpToPixel(24f).toInt()
        textWidget.paddingRight = ScreenUtils.convertDpToPixel(12f).toInt()
        textWidget.textColorRes = R.color.gray_text
        textWidget.gravity = Gravity.CENTER
        return textWidget
    }


    /**
     * Each widget class that showData can add to the model is registered here so the adapter can
     * map it.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapper = MapperContext()
        mapper.register(ListCaptionWidget::class.java)
        mapper.register(ListItemWidget::class.java)
        mapper.register(TextWidget::class.java)
        mapper.register(NoDataWidget::class.java)
        return DynamicWidgetListAdapter(activity, mapper)
    }

    override fun handleMenuItems(menu: Menu) {
        MenuUtils.createMenuItem(menu, getString(R.string.delete), R.drawable.ic_delete_white_24dp, {
            // Each tap flips the state, e.g. false becomes true and every item then shows its
            // remove button.
            showRemoveButtons = !showRemoveButtons
            adapter.model.filterIsInstance<ListItemWidget>().forEach {
                it.showRemove(showRemoveButtons)
                adapter.notifyDataSetChanged()
            }
        })
    }


}
