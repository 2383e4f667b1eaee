/*
 * Shows one tour's details as a scrolling list of dynamic widgets. syncUI reads the fragment
 * arguments into an activity-scoped TourViewModel and observes its tour detail, and each delivered
 * container reaches showData. showData builds a fresh model (cover image, photo strip, title,
 * stats line, pictograms, map and navigate buttons, rich text) and hands it to the adapter made by
 * createAdapter. The options menu adds a favourite toggle and a download item, and the download
 * item's visibility follows the bought flag that syncUI sets. Opening the map of a non-public,
 * unbought tour shows a dialog that points to the guide instead.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem

import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.StringUtils
import cz.jalmevel.util.Toasts
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.BaseActivity
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.TourViewModel
import de.dalrodex.rother_touren.database.RotherDatabase
import de.dalrodex.rother_touren.experimental.TourDetailContainer
import de.dalrodex.rother_touren.network.MediaStorage
import de.dalrodex.rother_touren.network.enums.TourDifficulty
import de.dalrodex.rother_touren.utils.DateTimeUtil
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.utils.DownloadTourHelper
import de.dalrodex.rother_touren.utils.DownloadedUtils
import de.dalrodex.rother_touren.utils.FavouritesAndBoughtUtils
import de.dalrodex.rother_touren.utils.GlideApp
import de.dalrodex.rother_touren.utils.Intents
import de.dalrodex.rother_touren.utils.MenuUtils
import de.dalrodex.rother_touren.utils.W
import de.dalrodex.rother_touren.widgets.dynamics.DifficultyTextWidget
import de.dalrodex.rother_touren.widgets.dynamics.ImageWidget
import de.dalrodex.rother_touren.widgets.dynamics.NoDataWidget
import de.dalrodex.rother_touren.widgets.dynamics.PhotosWidget
import de.dalrodex.rother_touren.widgets.dynamics.PicassoImageWidget
import de.dalrodex.rother_touren.widgets.dynamics.SpaceWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextSymbolWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

import java.text.DecimalFormat

import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.coroutines.experimental.bg

class TourDetailFragment : BaseDynamicWidgetFragment() {
    /**
     * Container last passed to showData; it is assigned only there, after the tour and rich
     * content are known to be non-null.
     */
    var tc: TourDetailContainer? = null

    /**
     * Assigned in handleMenuItems only when arguments exist; the favourite click handler reads it
     * only after that assignment.
     */
    lateinit var favItem: MenuItem
    /**
     * Nullable because showData may run before the menu is created; both showData and
     * handleMenuItems apply downloable, so whichever runs later sets the visibility.
     */
    var downloadMenuItem: MenuItem? = null

    /**
     * Set from the LOAD_WITH_PRIVATE_DATA argument in syncUI, and downloable is copied from it
     * there.
     */
    var bought = false
    var downloable = false

    override val title: String get() = getString(R.string.title_tour_detail)

    /**
     * The ViewModel comes from the activity, so fragments of the same activity share it; the tour
     * id falls back to 0 when there are no arguments.
     */
    override fun syncUI(activity: FragmentActivity) {
        bought = arguments?.getBoolean(LOAD_WITH_PRIVATE_DATA) ?: false
        downloable = bought
        val vm = ViewModelProviders.of(activity).get(TourViewModel::class.java)
        vm.loadWithPrivateData = bought
        vm.tourId = arguments?.getInt(BUNDLE_ROUTE_ID) ?: 0
        vm.tourDetail.observe(this, Observer { tc ->
            if (isAdded) {
                // Passes showData as a callback; the isAdded check skips updates that arrive while
                // the fragment is detached.
                processDataContainer(tc, ::showData)
            }
        })
    }

    /**
     * Rebuilds the whole model on every call and returns without changes when there is no
     * activity, tour or rich content.
     */
    fun showData(tc: TourDetailContainer) {
        if (activity == null) return
        val tour = tc.tour
        val richContent = tc.richContent
        if (tour == null || richContent == null) return
        this.tc = tc
        val model = DynamicWidgetListModel()
        // Only image entries with a non-empty key count; all of them feed the photo strip, and the
        // first is also the cover image.
        val images = richContent.filter { it.type.equals("image") && StringUtils.isNotEmpty(it.imagekey) }

        downloadMenuItem?.isVisible = downloable

        if (images.isNotEmpty() && activity != null) {
            model.add(PicassoImageWidget().apply {
                url = MediaStorage.getImageUrl((images[0].imagekey))
                glideApp = GlideApp.with(this@TourDetailFragment)
            })
            val photos = mutableListOf<PhotosWidget.Photo>()

            images.forEachIndexed { i, image ->
                PhotosWidget.Photo().apply {
                    // Only the first four photos get a thumbnail
                    if (i < 4) {
                        thumbnailUrl = MediaStorage.getImageUrl(image.imagekey)
                    } else {
                        thumbnailUrl = ""
                    }
                    // Every photo keeps its full-size URL whatever its index, so a photo without a
                    // thumbnail can still be opened.
                    url = MediaStorage.getImageUrl(image.imagekey)
                    text = image.caption
                }.let { photos.add(it) }
            }

            model.add(PhotosWidget((activity as BaseActivity),
                    GlideApp.with(this)).apply { this.photos = photos })
            model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, dp = 12.0f).toInt()))
        }
        model.add(TextWidget().apply {
            text = tour.name
            gravity = Gravity.CENTER
            typeface = Typeface.DEFAULT_BOLD
            textSize = 22.0f
            textColorRes = R.color.black
            paddingRight = DisplayUtils.dpToPx(context!!, 32.0f).toInt()
            paddingLeft = DisplayUtils.dpToPx(context!!, 32.0f).toInt()
            paddingTop = DisplayUtils.dpToPx(context!!, 12.0f).toInt()
            paddingBottom = DisplayUtils.dpToPx(context!!, 4.0f).toInt()
        })

        val duration = DateTimeUtil.formatSec(tour.duration)
        // Averages ascent and descent and truncates the result; altUp 850 and altDown 640 sum to
        // 1490, which gives "⇅ 745 hm".
        val height = "⇅ ${((tour.altUp + tour.altDown) / 2).toInt()} hm"

        // The "#0.#" pattern prints at most one decimal, so 12.34 shows as "12.3 km" and 12.0
        // shows as "12 km".
        val distance = "${DecimalFormat("#0.#").format((tour.distance / 1000).toFloat())} km"
        // Maps each known difficulty to a dot colour; any other value gets the gray background
        // colour.
        val dotColorRes = when (tour.difficulty) {
            TourDifficulty.EASY -> R.color.dotBlue
            TourDifficulty.MEDIUM -> R.color.dotRed
            TourDifficulty.DIFFICULT -> R.color.dotBlack
            else -> R.color.gray_background
        }

        model.add(DifficultyTextWidget().apply {
            text = "$duration  $height  $distance"
            gravity = Gravity.CENTER
            textSize = 18.0f
            this.dotColorRes = dotColorRes
            textColorRes = R.color.black
            paddingRight = DisplayUtils.dpToPx(context!!, 24.0f).toInt()
            paddingLeft = DisplayUtils.dpToPx(context!!, 24.0f).toInt()
            paddingTop = DisplayUtils.dpToPx(context!!, 4.0f).toInt()
            paddingBottom = DisplayUtils.dpToPx(context!!, 6.0f).toInt()
        })

        model.add(TextSymbolWidget().apply {
            text = tour.pictograms
            gravity = Gravity.CENTER
            typeface = null
            textSize = 32.0f
            textColorRes = R.color.black
            paddingRight = 24
            paddingLeft = 24
            paddingTop = DisplayUtils.dpToPx(context!!, 4.0f).toInt()
            paddingBottom = DisplayUtils.dpToPx(context!!, 6.0f).toInt()
        })

        model.add(SpaceWidget(activity!!, 2.0f, 0, R.color.black))
        model.add(ButtonWidget().apply {
            text = getString(R.string.map)
            setOnClickListener {
                // The map opens for tours whose status is "PUBLIC" or for bought tours; otherwise
                // the dialog offers the guide that contains the tour.
                if (tour.status == "PUBLIC" || bought) {
                    navigationController?.navigateToTourMap(tour.id, tour.name)
                } else {
                    showInformationDialog(tour.guideId)
                }
            }
        })
        model.add(SpaceWidget(activity!!, 2.0f, 0, R.color.black))
        model.add(ButtonWidget().apply {
            text = getString(R.string.navigate)
            setOnClickListener {
                context?.let {
                    // Passes the start point's y before its x; a false result shows the
                    // no-maps-app toast.
                    if (!Intents.navigateFromHeretoB(it, tour.startpoint.y, tour.startpoint.x, tour.name)) {
                        cz.jalmevel.util.Toasts.showLongToast(getString(R.string.toast_no_maps_app))
                    }
                }
            }
        })
        model.add(SpaceWidget(activity!!, 2.0f, 0, R.color.black))
        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, dp = 12.0f).toInt()))

        // Keeps lists, texts and headers that have text, in their original order; images were
        // handled above, and all other types are dropped.
        val filter = richContent.filter { it.type.equals("list") || it.type.equals("text") || (it.type.equals("header") && StringUtils.isNotEmpty(it.text)) }
        filter.forEach {
            when {
                it.type.equals("header") -> model.add(W.RichContentHeader(it.text, it.level))
                // A list entry adds one widget for each of its items.
                it.type.equals("list") -> it.items.forEach { item -> model.add(W.RitchContentListItem(item)) }
                else -> model.add(W.RichContentText(it.text))
            }
        }
        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, dp = 20.0f).toInt()))

        // Assigning the model replaces whatever the list showed before.
        adapter.model = model
    }

    /**
     * Adds no items when arguments are null; with arguments but no id, getInt yields 0 and the
     * items are still created.
     */
    override fun handleMenuItems(menu: Menu) {
        val intValue = arguments?.getInt(BUNDLE_ROUTE_ID)
        intValue?.let { tourId ->
            val drawableRes = if (FavouritesAndBoughtUtils.isFavouriteTour(tourId))
                R.drawable.ic_star_white_24dp else R.drawable.ic_star_border_white_24dp

            // The click checks the stored favourite state rather than the icon, changes it on a
            // background thread, then updates the toast and icon on the UI thread.
            favItem = MenuUtils.createMenuItem(menu, getString(R.string.add_to_favorites), drawableRes, {
                if (!FavouritesAndBoughtUtils.isFavouriteTour(tourId)) {
                    doAsync {
                        FavouritesAndBoughtUtils.addTourToFavourites(tourId)
                        uiThread {
                            Toasts.showShortToast(getString(R.string.successfully_added_to_favorites))
                            favItem.setIcon(R.drawable.ic_star_white_24dp)
                        }
                    }
                } else {
                    doAsync {
                        FavouritesAndBoughtUtils.deleteTourFromFavourites(tourId)
                        uiThread {
                            Toasts.showShortToast(getString(R.string.succesfully_deleted_from_favorites))
                            favItem.setIcon(R.drawable.ic_star_border_white_24dp)
                        }
                    }
                }
            })
            downloadMenuItem = MenuUtils.createMenuItem(menu, "Download", R.drawable.ic_file_download_white_24dp, {
                // An existing download opens the update or delete dialog; otherwise the tour is
                // downloaded with media.
                if (DownloadedUtils.isTourAlreadyDownlaoded(tourId)) {
                    showDialogTourIsAlreadyDownloaded(tourId)
                } else {
                    DownloadTourHelper(activity!!).downloadTour(tourId, withMedia = true)
                }
            })
            downloadMenuItem?.isVisible = downloable
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must pick one button: Update downloads again
     * with media, Delete removes the download on a background coroutine, and Cancel does nothing.
     */
    fun showDialogTourIsAlreadyDownloaded(tourId: Int) {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(getString(R.string.tour_is_downloaded)).setCancelable(false)
                .setMessage(getString(R.string.guide_tour_is_downloaded_text))
                .setPositiveButton(getString(R.string.update)) { _, _ -> DownloadTourHelper(activity!!).downloadTour(tourId, withMedia = true) }
                .setNegativeButton(getString(R.string.delete)) { _, _ -> bg { DownloadedUtils.deleteTourFromDownloaded(tourId) } }
                .setNeutralButton(getString(R.string.cancel)) { _, _ -> }
        builder.create().show()
    }

    /**
     * Registers the widget classes with the mapper context so the adapter can turn model entries
     * into views.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val ctx = MapperContext()
        ctx.register(DifficultyTextWidget::class.java)
        ctx.register(PicassoImageWidget::class.java)
        ctx.register(ImageWidget::class.java)
        ctx.register(TextWidget::class.java)
        ctx.register(TextSymbolWidget::class.java)
        ctx.register(SpaceWidget::class.java)
        ctx.register(ButtonWidget::class.java)
        ctx.register(PhotosWidget::class.java)
        ctx.register(NoDataWidget::class.java)

        return DynamicWidgetListAdapter(activity!!, ctx)
    }

    /**
     * The guide's product SKU is loaded on a background coroutine; it is null when no database
     * instance exists, and the dialog is built there and shown on the UI thread.
     */
    private fun showInformationDialog(guideId: Int) {
        bg {
            val guideSku = RotherDatabase.getDbInstance()?.guideDao()?.loadProductSku(guideId)
            val builder = activity!!.alert {
                title = getString(R.string.information)
                message = getString(R.string.information_dialog_text)
                positiveButton(R.string.to_the_guide) { navigationController?.navigateToGuideDetailFragment(guideId, guideSku, false) }
                negativeButton(R.string.later) { dialog -> dialog.cancel() }
            }
            context?.runOnUiThread { builder.show() }
        }
    }

    /**
     * Always true, so the options menu and handleMenuItems take part.
     */
    override val hasOptionsMenu: Boolean
        get() = true

    companion object {
        /**
         * Argument keys shared by newInstance, syncUI and handleMenuItems.
         */
        val LOAD_WITH_PRIVATE_DATA = "de.dalrodex.rother_touren.BUNDLE_LOAD_WITH_PRIVATE_DATA"
        val BUNDLE_ROUTE_ID = "de.dalrodex.rother_touren.BUNDLE_ROUTE_ID"
        val BUNDLE_DOWNLOABLE = "de.dalrodex.rother_touren.BUNDLE_DOWNLOABLE"

        /**
         * The guideId parameter is stored under BUNDLE_ROUTE_ID, which syncUI and handleMenuItems
         * read back as the tour id.
         */
        fun newInstance(guideId: Int, loadWitPrivateData: Boolean = false, downloable: Boolean = false): TourDetailFragment {
            val fragment = TourDetailFragment()
            val bundle = Bundle()
            bundle.putInt(BUNDLE_ROUTE_ID, guideId)
            bundle.putBoolean(LOAD_WITH_PRIVATE_DATA, loadWitPrivateData)
            bundle.putBoolean(BUNDLE_DOWNLOABLE, downloable)
            fragment.arguments = bundle
            return fragment
        }
    }
}
