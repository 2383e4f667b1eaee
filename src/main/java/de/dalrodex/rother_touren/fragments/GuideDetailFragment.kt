/*
 * Shows the detail screen for one guide as a list of dynamic widgets, built from data that an
 * activity-scoped GuideViewModel delivers. Arguments read in onCreate feed syncUI, which
 * configures the view model and routes each emitted container into showData, which rebuilds the
 * whole widget model from scratch. The bought flag and the guide's downloaded state decide the
 * buy/download button, the info button and the menu item's visibility. Purchases, downloads and
 * deletions go through BillingHelper, DownloadGuideHelper and DownloadedUtils, and a finished
 * download calls successDownload, which re-renders the last shown container.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View

import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.StringUtils
import cz.jalmevel.util.Toasts
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.BaseActivity
import de.dalrodex.rother_touren.BillingHelper
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.GuideViewModel
import de.dalrodex.rother_touren.experimental.GuideDetailContainer
import de.dalrodex.rother_touren.network.MediaStorage
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.utils.DownloadGuideHelper
import de.dalrodex.rother_touren.utils.DownloadedUtils
import de.dalrodex.rother_touren.utils.GlideApp
import de.dalrodex.rother_touren.utils.IDownloadGuideHelperDelegate
import de.dalrodex.rother_touren.utils.MenuUtils
import de.dalrodex.rother_touren.utils.W
import de.dalrodex.rother_touren.widgets.dynamics.GuideDetailTopWidget
import de.dalrodex.rother_touren.widgets.dynamics.NoDataWidget
import de.dalrodex.rother_touren.widgets.dynamics.PhotosWidget
import de.dalrodex.rother_touren.widgets.dynamics.SpaceWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

class GuideDetailFragment : BaseDynamicWidgetFragment(), IDownloadGuideHelperDelegate {

    /**
     * Last container passed to showData, kept so successDownload can render it again after a
     * download finishes.
     */
    var gd: GuideDetailContainer? = null
    var guideId: Int = 0
    var sku: String = ""
    var bought: Boolean = false
    /**
     * Held so showData can toggle its visibility once the bought flag is known, since the menu and
     * the data can arrive in either order.
     */
    var downloadMenuButton : MenuItem? = null

    override val hasOptionsMenu: Boolean
        get() = true

    override val title: String
        get() = getString(R.string.title_guide_detail)


    /**
     * Each value falls back to its field default when there are no arguments or the key is
     * missing, for example a null sku stored by newInstance leaves sku as "".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        guideId = arguments?.getInt(BUNDLE_GUIDE_ID) ?: guideId
        bought = arguments?.getBoolean(BUNDLE_LOAD_WITH_PRIVATE_DATA) ?: bought
        sku = arguments?.getString(BUNDLE_PRODUCT_SKU) ?: sku
        super.onCreate(savedInstanceState)
    }

    /**
     * The view model is scoped to the activity, so its settings are shared with other fragments of
     * that activity; the observer is tied to this fragment's lifecycle and renders only while the
     * fragment is added.
     */
    override fun syncUI(activity: FragmentActivity) {
        ViewModelProviders.of(activity).get(GuideViewModel::class.java).apply {
            loadWithPrivateData = bought
            guideId = this@GuideDetailFragment.guideId
            guideSku = sku
            guideDetail.observe(this@GuideDetailFragment, Observer {
                if (isAdded) {
                    processDataContainer(it, this@GuideDetailFragment::showData)
                }
            })
        }
    }

    /**
     * Rebuilds the complete widget list on every call, so calling it again after a purchase or
     * download refreshes labels and buttons.
     */
    fun showData(gd: GuideDetailContainer) {

        if (activity == null) return
        this.gd = gd

        // Precondition: the container must carry both rich content and a guide, otherwise these
        // assertions throw.
        val richContent = gd.richContent!!
        val guide = gd.guide!!

        var model = DynamicWidgetListModel()

        val metrics = DisplayMetrics()
        val activity = activity!!
        activity.windowManager.defaultDisplay.getMetrics(metrics)

        val height = metrics.heightPixels.toFloat()

        // Screen height minus two fixed dp amounts converted to pixels, used as the height of the
        // top widget.
        val heightPx = height - DisplayUtils.dpToPx(activity, 24f) - DisplayUtils.dpToPx(activity, 56f)

        val images = richContent.filter { it.type == "image" && StringUtils.isNotEmpty(it.imagekey) }
        // The first image becomes the logo and the second the background, so with fewer than two
        // the method stops before assigning any model and the list keeps its previous content.
        if (images.size < 2) return

        // The author comes from the first tag containing "@author", taking the part after the
        // first "/". A matching tag with no "/" falls back to the default author.
        val author = guide.tags.firstOrNull { it.contains("@author") }?.split("/")?.getOrNull(1) ?: "Neznamy autor"

        val clickTours = View.OnClickListener { navigationController?.navigateToToursViewPager(guide.id, bought, false, true) }
        val clickInfo = View.OnClickListener { navigationController?.navigateToGuideInfosFragment(guide.id) }

        var clickBuy: View.OnClickListener? = null
        var buyText = ""

        // Checked once per render, so the button label reflects the state at the time showData
        // ran.
        val isGuideAlreadyDownloaded = DownloadedUtils.isGuideAlreadyDownlaoded(guideId)


        // Both owned-guide branches call downloadGuide, which itself checks the downloaded state
        // again and either starts a download or opens the update/delete dialog; only the label
        // differs here.
        if (bought){
            if (!isGuideAlreadyDownloaded) {
                buyText = getString(R.string.download_guide)
                clickBuy = View.OnClickListener { downloadGuide() }
            } else {
                buyText = getString(R.string.delete_guide)
                clickBuy = View.OnClickListener { downloadGuide() }
            }
        } else {
            // Unbought guides show the price on the button, or the error string when no price is
            // known yet.
            buyText = gd.price ?: getString(R.string.error)
            clickBuy = View.OnClickListener { BillingHelper.buyProduct(this@GuideDetailFragment.activity!!, sku, { purchase ->
                bought = true
                Toasts.showLongToast(R.string.purchase_successful)

                showData(gd)
                showDownloadGuideDialog(guideId)
            }, { cancel ->
                Toasts.showLongToast(if (cancel) R.string.purchase_failed_cancel else R.string.purchase_failed)
            }) }
        }

        val top = GuideDetailTopWidget()
        top.apply {
            name = guide.name
            this.author = author
            this.btnTourenText = guide.elementIds.size.toString() + " " + getString(R.string.tours)
            this.logoUrl = MediaStorage.getImageUrl(images[0].imagekey)
            this.backgroundUrl = MediaStorage.getImageUrl(images[1].imagekey)
            displayHeight = heightPx.toInt()
            onDownArrowClickListener = View.OnClickListener {
                // Position 1 is the item right after the top widget, which is the photo gallery.
                listView.setSelection(1)
            }
            onBtnTourenClickListener = clickTours
            btnBuyText = buyText
            onBtnBuyClickListener = clickBuy
            glideApp = GlideApp.with(this@GuideDetailFragment)
        }

        // When the price is missing, the top widget's price is updated later from the view model's
        // price live data as soon as a non-null value arrives.
        if (!bought && (gd.price == null || gd.price == "")) {
            ViewModelProviders.of(activity!!).get(GuideViewModel::class.java).guidePriceLiveData.observe(this@GuideDetailFragment, Observer {
                Log.i("XXX", "it = $it")
                if (it != null) {
                    top.refreshPrice(it)
                }
            })
        }

        model.add(top);

        val gallery = ArrayList<PhotosWidget.Photo>();
        // Index 0 is the logo and is skipped; index 1, the background, is still included. Only
        // indices 1 to 3 get a thumbnail URL, so six images yield five photos with the first three
        // carrying thumbnails and the rest an empty thumbnail.
        for ((i, image) in images.withIndex()) {
            if (i <= 0) continue;
            val photo = PhotosWidget.Photo()
            photo.thumbnailUrl = if (i < 4) MediaStorage.getImageUrl(image.imagekey) else ""
            photo.url = MediaStorage.getImageUrl(image.imagekey)
            photo.text = image.caption
            gallery.add(photo)
        }
        model.add(PhotosWidget(this@GuideDetailFragment.activity!! as BaseActivity, GlideApp.with(this@GuideDetailFragment)).apply {
            photos = gallery
        });

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity, 12f).toInt()));
        model.add(SpaceWidget(activity, 2f, 0, R.color.black));
        model.add(ButtonWidget().apply {
            text = getString(R.string.tours)
            onClickListener = clickTours
        });
        model.add(SpaceWidget(activity, 2f, 0, R.color.black));
        // The info button and its separator exist only for bought guides.
        if (bought) {
            model.add(ButtonWidget().apply {
                text = getString(R.string.informations)
                onClickListener = clickInfo
            });
            model.add(SpaceWidget(activity, 2f, 0, R.color.black));
        }

        downloadMenuButton?.isVisible = bought

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity, 12f).toInt()));

        val title = TextWidget()
        title.text = guide.name
        title.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        title.typeface = Typeface.DEFAULT_BOLD
        title.textSize = 22f
        title.textColorRes = R.color.black
        title.paddingTop = 30
        title.paddingRight = DisplayUtils.dpToPx(context!!, 32f).toInt()
        title.paddingLeft = DisplayUtils.dpToPx(context!!, 32f).toInt()
        model.add(title);

        val auth = TextWidget()
        auth.text = author
        auth.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        auth.textSize = 13f
        auth.textColorRes = R.color.gray
        auth.paddingRight = DisplayUtils.dpToPx(context!!, 24f).toInt()
        auth.paddingLeft = DisplayUtils.dpToPx(context!!, 24f).toInt()
        model.add(auth);

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity, 12f).toInt()));

        // Only public text blocks with non-empty text are rendered; the header and list branches
        // below test the type of these filtered blocks.
        val items = richContent.filter { it.type == "text" && StringUtils.isNotEmpty(it.text) && it.status == "PUBLIC" }
        items.forEach {
            if (it.type == "header") {
                model.add(W.RichContentHeader(it.text, it.level));
            } else if (it.type == "list") {
                it.items.forEach {
                    model.add(W.RitchContentListItem(it));
                }
            } else { //text
                model.add(W.RichContentText(it.text));
            }
        }
        model.add(SpaceWidget(DisplayUtils.dpToPx(activity, 20f).toInt()));
        // Assigning the model replaces the list content in one step.
        adapter.model = model
    }

    /**
     * Visibility is set here as well as in showData, because this may run before or after the data
     * has been rendered.
     */
    override fun handleMenuItems(menu: Menu) {
        downloadMenuButton = MenuUtils.createMenuItem(menu, getString(R.string.download), R.drawable.ic_file_download_white_24dp, {
            downloadGuide()
        })
        downloadMenuButton?.isVisible = bought
    }

    /**
     * Not yet downloaded starts a download with this fragment as delegate, so successDownload
     * fires; already downloaded opens the update/delete dialog instead.
     */
    fun downloadGuide() {
        val isDownloaded = DownloadedUtils.isGuideAlreadyDownlaoded(guideId)
        if (!isDownloaded){
            DownloadGuideHelper(activity!!, this).downloadGuide(guideId, true)
        } else {
            showDialogGuideIsAlreadyDownloaded(guideId)
        }
    }

    /**
     * Re-renders through runOnUiThread so the widgets are rebuilt on the main thread whatever
     * thread reports the result, turning the button into the delete label; nothing happens if no
     * container has been shown yet.
     */
    override fun successDownload(downloadHelper: DownloadGuideHelper) {
        gd?.let { gd ->
            activity?.runOnUiThread { showData(gd) }
        }

    }

    /**
     * Offered right after a purchase; the helper here is created with only the activity, not with
     * this fragment as delegate as in downloadGuide.
     */
    fun showDownloadGuideDialog(guideId: Int) {
        if (activity == null) return
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.download_guide))
                .setCancelable(false)
                .setMessage(getString(R.string.guide_download_text))

                // Add the buttons
                .setPositiveButton(activity!!.getString(R.string.dialog_einlosen)) { dialog, id ->
                    DownloadGuideHelper(activity!!).downloadGuide(guideId, true)
                }
                .setNegativeButton(getString(R.string.dialog_cancel)) { dialog, id ->
                    // User cancelled the dialog
                }
        // Create the AlertDialog object and show it
        builder.create().show()
    }

    /**
     * Three choices: update downloads the guide again, delete removes it from the downloaded
     * guides when the activity is still attached, and cancel does nothing.
     */
    fun showDialogGuideIsAlreadyDownloaded(guideId: Int) {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(getString(R.string.guide_is_downloaded))
                .setCancelable(false)
                .setMessage(getString(R.string.guide_tour_is_downloaded_text))
                .setPositiveButton(getString(R.string.update)) { dialog, id ->
                    DownloadGuideHelper(activity!!).downloadGuide(guideId, true)
                }
                .setNegativeButton(getString(R.string.delete)) { dialog, id ->
                    activity?.let {DownloadedUtils.deleteGuideFromDownloaded(guideId, it) }
                }
                .setNeutralButton(getString(R.string.cancel)) { dialog, id ->
                    // User cancelled the dialog
                }
        // Create the AlertDialog object and show it
        builder.create().show()

    }

    /**
     * Registers the widget classes the adapter can map when it renders the model.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val mc = MapperContext()
        mc.register(GuideDetailTopWidget::class.java)
        mc.register(TextWidget::class.java)
        mc.register(SpaceWidget::class.java)
        mc.register(ButtonWidget::class.java)
        mc.register(PhotosWidget::class.java)
        mc.register(NoDataWidget::class.java)
        return DynamicWidgetListAdapter(activity!!, mc);
    }

    companion object {
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"
        val BUNDLE_LOAD_WITH_PRIVATE_DATA = "de.dalrodex.rother_touren.BUNDLE_LOAD_WITH_PRIVATE_DATA"
        val BUNDLE_PRODUCT_SKU = "de.dalrodex.rother_touren.BUNDLE_PRODUCT_SKU"

        /**
         * Builds the fragment with the arguments onCreate reads back; loadWithPrivateData becomes
         * the bought flag.
         */
        fun newInstance(guideId: Int, sku: String?, loadWithPrivateData: Boolean = false): GuideDetailFragment {
            val fragment = GuideDetailFragment()
            val args = Bundle()
            args.putInt(BUNDLE_GUIDE_ID, guideId)
            args.putBoolean(BUNDLE_LOAD_WITH_PRIVATE_DATA, loadWithPrivateData)
            args.putString(BUNDLE_PRODUCT_SKU, sku)
            fragment.arguments = args
            return fragment
        }
    }
}
