/*
 * Shows the user's tours as two captioned sections: custom tours from the shared GuideViewModel
 * container, then favourite tours marked with downloaded, marked-done and bought badges. syncUI
 * observes the container and passes each emission through processDataContainer into showData,
 * which builds a new DynamicWidgetListModel and hands it to the adapter made by createAdapter. The
 * options menu offers GPX import, whose result returns through onActivityResult, and a delete
 * toggle that shows or hides the remove buttons on list items. Removing an item deletes its data
 * first, then drops its widget from the model and refreshes the adapter.
 */
package de.dalrodex.library.fragments

import android.content.Intent
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.jalmevel.util.ScreenUtils
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.library.Application
import de.dalrodex.library.R
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.experimental.CustomToursContainer
import de.dalrodex.library.utils.DeleteHelper
import de.dalrodex.library.utils.DownloadedUtils
import de.dalrodex.library.utils.FavouritesAndBoughtUtils
import de.dalrodex.library.utils.MarkedToursUtils
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.PurchaseHelper
import de.dalrodex.library.utils.TourTextFormatter
import de.dalrodex.library.utils.browseFroGpx
import de.dalrodex.library.utils.onGpxResult
import de.dalrodex.library.widgets.dynamics.ListCaptionWidget
import de.dalrodex.library.widgets.dynamics.ListItemWidget
import de.dalrodex.library.widgets.dynamics.NoDataWidget
import de.dalrodex.library.widgets.dynamics.TextWidget
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.jetbrains.anko.coroutines.experimental.POOL

class MyToursListFragment : BaseDynamicWidgetFragment() {

    /**
     * Flipped by the delete menu action; showData does not read it.
     */
    var showRemoveButtons = false

    override fun syncUI(activity: FragmentActivity) {
        // The ViewModel is scoped to the activity, while the observer is bound to this fragment's
        // lifecycle.
        ViewModelProviders.of(activity).get(GuideViewModel::class.java).customToursContainer.observe(this, Observer {
            processDataContainer(it, this::showData)
        })
    }

    fun showData(toursCustomContainer: CustomToursContainer) {
        // Null lists from the container count as empty, so both captions and their empty-state
        // rows still appear.
        val customTours = toursCustomContainer.getCustomTours() ?: listOf()
        val purchases = toursCustomContainer.getPurchases() ?: listOf()
        val guides = toursCustomContainer.getGuides() ?: listOf()
        // Used below both for the bought badge and to decide whether a non-public favourite may be
        // opened.
        val boughtGuidesIds = PurchaseHelper.getBoughtGuidesIds(guides, purchases)


        val model = DynamicWidgetListModel()

        val favouriteTours = FavouritesAndBoughtUtils.getFavouriteTours()

        val downloadedGuides = DownloadedUtils.getDownloadedGuides()
        val downloadedTours = DownloadedUtils.getDownloadedTours()

        // Index 0 captions the downloaded section, index 1 the favourites section.
        val captions = listOf(getString(R.string.downloaded_tours), getString(R.string.favorite_tours))
        //the first list
        val downloadedCaption = ListCaptionWidget().apply {
            leftText = captions[0]
        }

        model.add(downloadedCaption)
        customTours.forEach { tour ->
            val tourItem = ListItemWidget().apply {
                title = tour.name
                subtitle = TourTextFormatter.getSubtitleCustom(tour)
                onClickListener = View.OnClickListener {

                    navigationController?.navigateToTourMap(tour.id, tour.name)

                }
                onRemoveClickListener = View.OnClickListener {

                    // Deletion runs on the background POOL; any exception shows a long toast and
                    // returns early, so the widget stays in the list when deletion fails.
                    GlobalScope.async(POOL) {
                        try {
                            DeleteHelper.deleteTour(tour.id)
                        } catch (e: Exception) {
                            activity?.let { act ->
                                act.runOnUiThread {
                                    Toast.makeText(act, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
                                }
                            }
                            return@async
                        }
                        // Model and adapter are changed only on the UI thread; if the fragment has
                        // no activity by then, the list is not updated.
                        activity?.runOnUiThread {
                            // this@apply is the ListItemWidget being built, because inside the
                            // coroutine plain this is the coroutine scope.
                            model.remove(this@apply)

                            // Keeps remove buttons visible on every remaining item so the user can
                            // go on deleting.
                            adapter.model.filterIsInstance(ListItemWidget::class.java).forEach {
                                it.showRemove(true)
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            model.add(tourItem)
        }
        if (customTours.isEmpty()) {
            model.add(getEmptyWidget(getString(R.string.no_downloaded_tours)))
        }

        val tmpCaption = ListCaptionWidget().apply {
            leftText = captions[1]
        }
        model.add(tmpCaption)


        // A favourite counts as the user's own when its guideId is among the bought guide ids.
        favouriteTours.forEach { tour ->

            val isMyTour = boughtGuidesIds.any { guideId -> guideId == tour.guideId }

            val tourItem = ListItemWidget().apply {
                title = tour.tourName
                subtitle = tour.guideName
                onClickListener = View.OnClickListener {
                    // The global guide id is set before navigating.
                    Application.globalViewModel.actualGuideId.value = tour.guideId

                    // The detail opens with true for a tour whose status is "PUBLIC" or whose
                    // guide was bought; a non-public tour from an unbought guide gets false.
                    navigationController?.navigateToTourDetailFragment(tour.tourId, tour.status == "PUBLIC" || isMyTour)

                }

                onRemoveClickListener = View.OnClickListener {
                    // Unlike custom tour deletion, this runs on the calling thread with no error
                    // handling.
                    FavouritesAndBoughtUtils.deleteTourFromFavourites(tour.tourId)

                    adapter.model.filterIsInstance(ListItemWidget::class.java).forEach {
                        it.showRemove(true)
                    }

                    // Here this is the ListItemWidget, since the listener lambda does not rebind
                    // it.
                    model.remove(this)
                    adapter.notifyDataSetChanged()
                }
            }
            val guideIsDownloaded = downloadedGuides.any { itGuide -> itGuide.guideId == tour.guideId}
            val tourIsMarked = MarkedToursUtils.isTourMarked(tour.tourId)
            // A tour counts as downloaded when its whole guide or the tour itself is downloaded; a
            // downloaded guide with no separately downloaded tour still gives true.
            val isDownloaded = guideIsDownloaded || downloadedTours.any{ itTour -> itTour.tourId == tour.tourId}

            tourItem.isDownloadedVisible = isDownloaded
            tourItem.isMarkedDoneVisible = tourIsMarked
            tourItem.isBoughtVisible = isMyTour

            model.add(tourItem)
        }
        if (favouriteTours.isEmpty()) {
            model.add(getEmptyWidget(getString(R.string.no_favorite_tours)))
        }

        // Each emission replaces the whole list with the newly built model.
        adapter.model = model
    }

    override val title: String
        get() = getString(R.string.my_tours)

    /**
     * Builds the empty-state row; paddings are given in dp and converted to pixels for the screen
     * density.
     */
    private fun getEmptyWidget(textStr: String): TextWidget {
        return TextWidget().apply {
            text = textStr
            gravity = Gravity.LEFT
            paddingBottom = ScreenUtils.convertDpToPixel(16f).toInt()
            paddingTop = ScreenUtils.convertDpToPixel(16f).toInt()
            paddingLeft = ScreenUtils.convertDpToPixel(24f).toInt()
            paddingRight = ScreenUtils.convertDpToPixel(12f).toInt()
            textColorRes = R.color.gray_text
            gravity = Gravity.CENTER
        }
    }

    override fun createAdapter(): DynamicWidgetListAdapter {
        // Each widget class must be registered here for the adapter to map entries of that type.
        val context = MapperContext().apply {
            register(ListCaptionWidget::class.java)
            register(ListItemWidget::class.java)
            register(TextWidget::class.java)
            register(NoDataWidget::class.java)
        }
        return DynamicWidgetListAdapter(activity, context)
    }

    override fun handleMenuItems(menu: Menu) {
        // browseFroGpx starts the file selection; its result comes back through onActivityResult.
        MenuUtils.createMenuItem(menu, getString(R.string.button_import_gpx), R.drawable.ic_add_circle, {
            browseFroGpx(this)
        })
        MenuUtils.createMenuItem(menu, getString(R.string.delete), R.drawable.ic_delete_white_24dp, {
            // Each tap inverts the state, so the first tap shows remove buttons on all items and
            // the next hides them; notifyDataSetChanged runs once per item.
            showRemoveButtons = !showRemoveButtons
            adapter.model.filterIsInstance(ListItemWidget::class.java).forEach {
                it.showRemove(showRemoveButtons)
                adapter.notifyDataSetChanged()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to onGpxResult with unchanged codes after the base class handles
        // it.
        onGpxResult(this, requestCode, resultCode, data)
    }

    override val hasOptionsMenu: Boolean
        get() = true

    companion object {
        fun newInstance(): MyToursListFragment {
            return MyToursListFragment()
        }
    }
}
