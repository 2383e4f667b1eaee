/*
 * Shows one tour's details as a scrolling list of dynamic widgets, and adds options-menu actions
 * to mark, favourite and download that tour. syncUI reads the tour id and private-data flag from
 * the fragment arguments and configures the activity-scoped TourViewModel. It then observes
 * tourDetail, and each emission goes through processDataContainer to showData, which builds a
 * fresh DynamicWidgetListModel and hands it to the adapter from createAdapter. The menu items are
 * built in handleMenuItems, and the download item's visibility is set from downloable both there
 * and in showData, so it is right whichever of the two runs first.
 */
package de.dalrodex.library.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.StringUtils
import cz.jalmevel.util.Toasts
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.library.BaseActivity
import de.dalrodex.library.R
import de.dalrodex.library.components.TourRepository
import de.dalrodex.library.components.TourViewModel
import de.dalrodex.library.database.RotherDatabase
import de.dalrodex.library.experimental.IResource
import de.dalrodex.library.experimental.TourDetailContainer
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.network.MediaStorage
import de.dalrodex.library.network.enums.TourDifficulty
import de.dalrodex.library.utils.DateTimeUtil
import de.dalrodex.library.utils.DisplayUtils
import de.dalrodex.library.utils.DownloadTourHelper
import de.dalrodex.library.utils.DownloadedUtils
import de.dalrodex.library.utils.FavouritesAndBoughtUtils
import de.dalrodex.library.utils.GlideApp
import de.dalrodex.library.utils.Intents
import de.dalrodex.library.utils.MarkedToursUtils
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.W
import de.dalrodex.library.widgets.dynamics.DifficultyTextWidget
import de.dalrodex.library.widgets.dynamics.ImageWidget
import de.dalrodex.library.widgets.dynamics.NoDataWidget
import de.dalrodex.library.widgets.dynamics.PhotosWidget
import de.dalrodex.library.widgets.dynamics.PicassoImageWidget
import de.dalrodex.library.widgets.dynamics.SpaceWidget
import de.dalrodex.library.widgets.dynamics.TextSymbolWidget
import de.dalrodex.library.widgets.dynamics.TextWidget
import java.text.DecimalFormat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.coroutines.experimental.POOL

class TourDetailFragment : BaseDynamicWidgetFragment() {

    /**
     * Copied from the LOAD_WITH_PRIVATE_DATA argument in syncUI; when true the map button opens
     * the map even for tours whose status is not "PUBLIC".
     */
    var bought = false
    /**
     * Set equal to bought in syncUI, so the download menu item is shown exactly when private data
     * is loaded.
     */
    var downloable = false
    /**
     * Nullable because showData can run before handleMenuItems has created the menu; it is
     * assigned only in handleMenuItems.
     */
    var downloadMenuItem: MenuItem? = null
    /**
     * Both lateinit items are assigned only when handleMenuItems finds arguments; their click
     * handlers run after assignment, so they can read them safely.
     */
    lateinit var favItem: MenuItem
    lateinit var markedItem: MenuItem
    var tc: TourDetailContainer? = null

    /**
     * The ViewModel is fetched from the activity, so fragments of the same activity share one
     * instance and its tour id and private-data setting.
     */
    override fun syncUI(activity: FragmentActivity) {
        bought = arguments?.getBoolean(LOAD_WITH_PRIVATE_DATA) ?: false
        downloable = bought
        val model = ViewModelProviders.of(activity).get(TourViewModel::class.java)
        model.setLoadWithPrivateData(bought)
        // A null arguments bundle or a missing key yields tour id 0.
        model.setTourId(arguments?.getInt(BUNDLE_ROUTE_ID) ?: 0)

        // The fragment is the lifecycle owner, and the isAdded check drops emissions that arrive
        // while the fragment is detached.
        model.tourDetail.observe(this, Observer<TourDetailContainer> { container -> if (isAdded) processDataContainer(container, { tc -> showData(tc) }) })
    }

    /**
     * Returns without touching the adapter when there is no activity or the tour or its rich
     * content is missing. Otherwise it replaces the whole list in this order: hero image and photo
     * gallery (only if images exist), headline, difficulty row, symbols, map and navigate buttons
     * between black divider lines, rich text content, then bottom spacing.
     */
    fun showData(tc: TourDetailContainer) {
        if (activity == null)
            return

        if (tc.getTour() == null || tc.getRichContent() == null)
            return

        this.tc = tc
        val model = DynamicWidgetListModel()
        val richContent = tc.getRichContent()!!
        val tour = tc.getTour()!!
        // Reapplied here because the menu may already exist when data arrives.
        downloadMenuItem?.isVisible = downloable

        val images = ArrayList<RichContent>()
        for (content in richContent) {
            // Only image entries with a non-empty key count; they are shown in the header and
            // gallery and never again in the rich-content section.
            if (content.type == "image" && StringUtils.isNotEmpty(content.imagekey))
                images.add(content)
        }

        //first image big and rest in photoswidget
        if (!images.isEmpty() && activity != null) {
            //first image as header
            val heroImage = PicassoImageWidget()
            // The first image is both the hero header and entry 0 of the gallery below.
            heroImage.url = MediaStorage.getImageUrl(images[0].imagekey)
            heroImage.glideApp = GlideApp.with(this)
            model.add(heroImage)

            //show all images in photoswidget
            val photos = ArrayList<PhotosWidget.Photo>()
            images.forEachIndexed { index, rc ->
                val photo = PhotosWidget.Photo()
                // Only indexes 0 to 3 get a thumbnail URL; with six images, the fifth and sixth
                // have an empty thumbnail but still carry their full URL.
                photo.thumbnailUrl = if (index < 4) MediaStorage.getImageUrl(rc.imagekey) else ""
                photo.url = MediaStorage.getImageUrl(rc.imagekey)
                photo.text = rc.caption
                photos.add(photo)
            }

            // The cast needs the host activity to be a BaseActivity; any other host throws
            // ClassCastException here.
            val pw = PhotosWidget(activity as BaseActivity, GlideApp.with(this))
            pw.photos = photos
            model.add(pw)
            model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))
        }

        // ------ headline start
        val headline = TextWidget()
        headline.text = tour.name
        headline.gravity = Gravity.CENTER
        headline.typeface = Typeface.DEFAULT_BOLD
        headline.textSize = 22f
        headline.textColorRes = R.color.black
        headline.paddingRight = DisplayUtils.dpToPx(context!!, 32f).toInt()
        headline.paddingLeft = DisplayUtils.dpToPx(context!!, 32f).toInt()
        headline.paddingTop = DisplayUtils.dpToPx(context!!, 12f).toInt()
        headline.paddingBottom = DisplayUtils.dpToPx(context!!, 4f).toInt()
        model.add(headline)
        // ------ headline end

        // ------ difficulty widgets start
        val textTime = DateTimeUtil.formatSec(tour.duration)
        // Dividing by 10, truncating to Int and multiplying by 10 drops the last digit toward
        // zero, so 1237 becomes "1230 m".
        val textElevationDown = "" + (tour.altDown / 10).toInt() * 10 + " m"
        val textElevationUp = "" + (tour.altUp / 10).toInt() * 10 + " m"
        val df = DecimalFormat("#0.#")
        // The distance is divided by 1000 before formatting, and "#0.#" keeps at most one decimal
        // with no trailing zero. 12345 gives "12.3 km", and 12000 gives "12 km".
        val s = df.format((tour.distance / 1000).toFloat())
        val textDistance = "$s km"
        val color: Int
        // Any difficulty other than the three listed, null included, gives a gray dot.
        color = when {
            tour.difficulty == TourDifficulty.EASY -> R.color.dotBlue
            tour.difficulty == TourDifficulty.MEDIUM -> R.color.dotRed
            tour.difficulty == TourDifficulty.DIFFICULT -> R.color.dotBlack
            else -> R.color.gray_background
        }

        val dw = DifficultyTextWidget()
        dw.textDistance = textDistance
        dw.textElevationUp = textElevationUp
        dw.textElevationDown = textElevationDown
        dw.textTime = textTime
        dw.dotColorRes = color
        model.add(dw)
        // ------ difficulty widgets end

        // ----- symbols widget start
        val symbolw = TextSymbolWidget()
        symbolw.text = tour.pictograms
        // Exposition and avalanche strings are both derived from the tour tags.
        symbolw.expositionString = TourRepository.getExposition(tour.tags)
        symbolw.avalancheString = TourRepository.getAvalanche(tour.tags)
        model.add(symbolw)
        // ----- symbols widget end

        model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))

        // ------ buttons widget start
        val mapw = ButtonWidget()
        mapw.text = getString(R.string.map)
        mapw.onClickListener = View.OnClickListener {
            // Only an exact "PUBLIC" status or a bought tour opens the map; any other case shows
            // the dialog that points to the guide.
            if (tour.status == "PUBLIC" || bought) {
                navigationController?.navigateToTourMap(tour.id, tour.name)
                return@OnClickListener
            }
            showInformationDialog(tour.guideId)
        }
        model.add(mapw)

        model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))

        val navigationw = ButtonWidget()
        navigationw.text = getString(R.string.navigate)
        navigationw.onClickListener = View.OnClickListener {
            context?.let {
                // Passes startpoint.y before startpoint.x; a false return shows the no-maps-app
                // toast, and a null context does nothing.
                if(!Intents.navigateFromHeretoB(it, tour.startpoint.y, tour.startpoint.x, tour.name))
                    Toasts.showLongToast(getString(R.string.toast_no_maps_app))
            }
        }
        model.add(navigationw)

        model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))
        // ------ buttons widget end
        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))

        // ------ rich content start--------
        // filtrate content
        val richContentNew = ArrayList<RichContent>()
        // The && binds tighter than ||, so the non-empty-text check applies only to headers: a
        // "text" or "list" entry is kept even with empty text, while a header with empty text is
        // dropped.
        for (rc in richContent) if (rc.type == "list" || rc.type == "text" || rc.type == "header" && StringUtils.isNotEmpty(rc.text))
            richContentNew.add(rc)

        // After the filter, the final else branch can only receive "text" entries.
        for (rc in richContentNew) {
            if (rc.type == "header") {
                val header = W.RichContentHeader(rc.text, rc.level)
                model.add(header)
            } else if (rc.type == "list") {
                // Each list item becomes its own widget, so a list of three items adds three rows.
                for (item in rc.items) {
                    val listItem = W.RitchContentListItem(item)
                    model.add(listItem)
                }
            } else {
                val text = W.RichContentText(rc.text)
                model.add(text)
            }
        }
        // -------- rich content end-------

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 20f).toInt()))

        // Assigning a new model replaces everything shown before, so repeated emissions do not
        // stack widgets.
        adapter.model = model
    }

    override val title: String
        get() = getString(R.string.title_tour_detail)

    override val hasOptionsMenu: Boolean
        get() = true


    /**
     * Creates nothing when arguments are null, which leaves favItem and markedItem unassigned.
     */
    override fun handleMenuItems(menu: Menu) {
        val tourId = arguments?.getInt(BUNDLE_ROUTE_ID)
        tourId?.let {
            // The initial icon reflects the marked state read when the menu is built.
            val x = if (!MarkedToursUtils.isTourMarked(it)) R.drawable.ic_checked_border else R.drawable.ic_checked
            markedItem = MenuUtils.createMenuItem(menu, getString(R.string.add_to_marked), x, {
                // The click rechecks the stored state rather than trusting the icon, runs the
                // write on a background thread with doAsync, and only then shows the toast and
                // swaps the icon on the UI thread.
                if (!MarkedToursUtils.isTourMarked(it)) {
                    doAsync {
                        MarkedToursUtils.addTourToMarked(it)

                        uiThread {
                            Toasts.showShortToast(getString(R.string.successfully_added_to_marked))
                            markedItem.setIcon(R.drawable.ic_checked)
                        }
                    }
                } else {
                    doAsync {
                        MarkedToursUtils.removeTourFromMarked(it)

                        uiThread {
                            Toasts.showShortToast(getString(R.string.successfully_removed_from_marked))
                            markedItem.setIcon(R.drawable.ic_checked_border)
                        }
                    }
                }
            })

            // Same pattern as the marked item: the icon comes from the current favourite state and
            // each click flips it after the background write finishes.
            val y = if (FavouritesAndBoughtUtils.isFavouriteTour(it)) R.drawable.ic_star_white_24dp else R.drawable.ic_star_border_white_24dp
            favItem = MenuUtils.createMenuItem(menu,getString(R.string.add_to_favorites),y,{
                if (!FavouritesAndBoughtUtils.isFavouriteTour(it)) {
                    doAsync {
                        FavouritesAndBoughtUtils.addTourToFavourites(it)
                        uiThread {
                            Toasts.showShortToast(getString(R.string.successfully_added_to_favorites))
                            favItem.setIcon(R.drawable.ic_star_white_24dp)
                        }
                    }
                } else {
                    doAsync {
                        FavouritesAndBoughtUtils.deleteTourFromFavourites(it)
                        uiThread {
                            Toasts.showShortToast(getString(R.string.succesfully_deleted_from_favorites))
                            favItem.setIcon(R.drawable.ic_star_border_white_24dp)
                        }
                    }
                }
            })

            // A tour that is already downloaded opens a dialog offering update or delete;
            // otherwise a new download starts right away.
            downloadMenuItem = MenuUtils.createMenuItem(menu, "Download", R.drawable.ic_file_download_white_24dp,{
                if (DownloadedUtils.isTourAlreadyDownlaoded(it)) {
                    showDialogTourIsAlreadyDownloaded(it)
                } else {
                    DownloadTourHelper(activity!!).downloadTour(it, true)
                }
            })
            // Hidden by default unless downloable was set by syncUI before the menu was built.
            downloadMenuItem?.isVisible = downloable
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick update,
     * delete or cancel. Update runs the same download call again, and delete runs on the POOL
     * coroutine dispatcher so it stays off the UI thread.
     */
    fun showDialogTourIsAlreadyDownloaded(tourID: Int) {
        val alertDialogBuilder = AlertDialog.Builder(context!!)
        alertDialogBuilder.setTitle(getString(R.string.tour_is_downloaded))
                .setCancelable(false)
                .setMessage(getString(R.string.guide_tour_is_downloaded_text))
                .setPositiveButton(getString(R.string.update)) { _, _ -> DownloadTourHelper(activity!!).downloadTour(tourID, true) }
                .setNegativeButton(getString(R.string.delete)) { _, _ -> GlobalScope.async(POOL) {DownloadedUtils.deleteTourFromDownloaded(tourID)}}
                .setNeutralButton(getString(R.string.cancel)) { _, _ -> }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * The mapper is given the widget classes that showData places in the model, and the adapter
     * uses it to render them.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapper = MapperContext()
        mapper.register(DifficultyTextWidget::class.java)
        mapper.register(PicassoImageWidget::class.java)
        mapper.register(ImageWidget::class.java)
        mapper.register(TextWidget::class.java)
        mapper.register(TextSymbolWidget::class.java)
        mapper.register(SpaceWidget::class.java)
        mapper.register(ButtonWidget::class.java)
        mapper.register(PhotosWidget::class.java)
        mapper.register(NoDataWidget::class.java)

        return DynamicWidgetListAdapter(activity!!, mapper)
    }

    /**
     * Loads the guide's product SKU on the POOL dispatcher, then shows the dialog on the UI
     * thread. The SKU is null when the database instance or its DAO is null, and that null is
     * passed on to the guide detail navigation.
     */
    private fun showInformationDialog(guideId: Int) {
        GlobalScope.async(POOL) {
            val productSKU = RotherDatabase.dbInstance
                ?.guideDao()?.loadProductSku(guideId)

            val dialog = activity!!.alert {
                title = getString(R.string.information)
                message = getString(R.string.information_dialog_text)
                positiveButton(R.string.to_the_guide) { navigationController?.navigateToGuideDetailFragment(guideId, productSKU, false) }
                negativeButton(R.string.later) { it.cancel() }
            }
            // The dialog is built off the main thread, but show() is posted to the UI thread;
            // nothing is shown if the context is gone.
            context?.runOnUiThread{dialog.show()}
        }
    }

    /**
     * These argument keys are shared by newInstance and the methods that read the bundle.
     */
    companion object {
        val BUNDLE_ROUTE_ID = "de.dalrodex.rother_touren.BUNDLE_ROUTE_ID"
        val LOAD_WITH_PRIVATE_DATA = "de.dalrodex.rother_touren.BUNDLE_LOAD_WITH_PRIVATE_DATA"
        val BUNDLE_DOWNLOABLE = "de.dalrodex.rother_touren.BUNDLE_DOWNLOABLE"

        /**
         * The guideId parameter is stored under BUNDLE_ROUTE_ID, which syncUI passes to setTourId
         * as the tour id. loadWitPrivateData then becomes both bought and downloable.
         */
        fun newInstance(guideId: Int, loadWitPrivateData: Boolean = false, downloable: Boolean = false): TourDetailFragment {
            val v = TourDetailFragment()
            val bundle = Bundle()
            bundle.putInt(BUNDLE_ROUTE_ID, guideId)
            bundle.putBoolean(LOAD_WITH_PRIVATE_DATA, loadWitPrivateData)
            bundle.putBoolean(BUNDLE_DOWNLOABLE, downloable)
            v.arguments = bundle
            return v
        }
    }
}
