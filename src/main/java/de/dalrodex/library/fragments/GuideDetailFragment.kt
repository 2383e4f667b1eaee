/*
 * Shows a guide's detail screen as a scrolling list of dynamic widgets and drives buying,
 * downloading and redeeming the guide. onCreate reads the guide id, the private-data flag and the
 * sku from the arguments. syncUI hands them to an activity-scoped GuideViewModel, and each time
 * its guide detail emits while the fragment is attached, showData rebuilds the whole widget model.
 * The bought flag decides the buy button's text and action, the menu item's visibility and the
 * extra info button. A successful purchase or download calls showData again so these follow the
 * new state.
 */
package de.dalrodex.library.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.android.billingclient.api.Purchase
import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.StringUtils
import cz.jalmevel.util.Toasts
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.library.BaseActivity
import de.dalrodex.library.BillingHelper
import de.dalrodex.library.R
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.experimental.GuideDetailContainer
import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.PurchasesLiveData
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.network.MediaStorage
import de.dalrodex.library.utils.DisplayUtils
import de.dalrodex.library.utils.DownloadGuideHelper
import de.dalrodex.library.utils.DownloadedUtils
import de.dalrodex.library.utils.GlideApp
import de.dalrodex.library.utils.IDownloadGuideHelperDelegate
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.W
import de.dalrodex.library.widgets.dynamics.GuideDetailTopWidget
import de.dalrodex.library.widgets.dynamics.NoDataWidget
import de.dalrodex.library.widgets.dynamics.PhotosWidget
import de.dalrodex.library.widgets.dynamics.PhotosWidget.Photo
import de.dalrodex.library.widgets.dynamics.SpaceWidget
import de.dalrodex.library.widgets.dynamics.TextWidget
import de.dalrodex.library.getAppContext
import unnamed.Constants

class GuideDetailFragment : BaseDynamicWidgetFragment(), IDownloadGuideHelperDelegate {
    /**
     * Set by showData and applied again in onResume, because the title getter only returns an
     * empty string.
     */
    var customTitle: String = ""
    var guideId = 0
    /**
     * Starts from the arguments and becomes true after a successful purchase; every branch on
     * bought in showData reads it, so it must be updated before showData runs again.
     */
    var bought = false
    /**
     * Holds the last container passed to showData; successDownload reuses it to rebuild the
     * screen.
     */
    var gd: GuideDetailContainer? = null
    override fun onResume() {
        super.onResume()
        setTitle(customTitle)
    }

    override val title: String
        get() { return ""
        }

    override val hasOptionsMenu: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each value falls back to the field's current value when there are no arguments, and a
        // null sku from newInstance falls back to the empty string. They are read before
        // super.onCreate, so the fields are already set when the base class runs.
        guideId = arguments?.getInt(BUNDLE_GUIDE_ID) ?: guideId
        bought = arguments?.getBoolean(BUNDLE_LOAD_WITH_PRIVATE_DATA) ?: bought
        sku = arguments?.getString(BUNDLE_PRODUCT_SKU) ?: sku
        super.onCreate(savedInstanceState)
    }

    /**
     * Created in handleMenuItems, while showData also sets its visibility, so whichever of the two
     * runs last, the item is shown only when bought is true.
     */
    var downloadMenuButton: MenuItem? = null
    var sku: String = ""
    override fun syncUI(activity: FragmentActivity) {
        // Scoped to the activity, so every fragment of that activity gets the same instance; the
        // flag, id and sku are set on it before guideDetail is observed.
        val model = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
        model.setLoadWithPrivateData(bought)
        model.setGuideId(guideId)
        model.setGuideSku(sku)
        model.guideDetail.observe(this, Observer { guideDetail: GuideDetailContainer ->
            if (this.isAdded) {
                processDataContainer(guideDetail, ::showData)
            }
        })
    }

    fun showData(gd: GuideDetailContainer) {
        if (activity == null) {
            return
        }
        this.gd = gd
        // Both the rich content and the guide must be non-null at this point.
        val content = gd.getRichContent()!!
        val guide = gd.getGuide()!!
        // Guides in the anniversary group get a different title string from all other guides.
        customTitle = getString(if (guide.clientGroup != Constants.ANNIVERSARY_GUIDES_GROUP) R.string.title_guide_detail else R.string.title_buch_detail)
        setTitle(customTitle)
        val model = DynamicWidgetListModel()

        // New Widget
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        // Height for the top widget is the display height minus 24 dp and 56 dp; on a 1920-pixel
        // display where these convert to 72 and 168 pixels, it gets 1680.
        var heightInlined = metrics.heightPixels.toFloat()
        heightInlined -= DisplayUtils.dpToPx(activity!!, 24f)
        heightInlined -= DisplayUtils.dpToPx(activity!!, 56f)
        // Only image entries with a non-empty key count, and their order decides the logo, the
        // background and the gallery below.
        val listContent = ArrayList<RichContent>()
        for (richContent in content) {
            if (richContent.type == "image" && StringUtils.isNotEmpty(richContent.imagekey)) {
                listContent.add(richContent)
            }
        }
        val hasLogo = resources.getBoolean(R.bool.first_guide_image_as_logo)
        val imagePosition = if (hasLogo) 1 else 0
        // With a logo, image 0 is the logo and image 1 the background, so two images are needed;
        // without a logo, one is enough. With too few, the method returns before adapter.model is
        // assigned and the list keeps its earlier model.
        if (listContent.size < if (hasLogo) 2 else 1) return
        var urlAction: String = ""
        // The author shown under the title comes from the first tag containing "@author", taken as
        // the part after the first slash. If no tag matches or it has no slash, it stays empty.
        for (s in guide.tags) {
            // For example, the tag "x@author/A/B" yields "A", the segment between the first and
            // second slash.
            if (s.contains("@author")) {
                urlAction = s.split("/").getOrNull(1) ?: ""
                break
            }
        }
        val clickTouren = View.OnClickListener {
            val navigationController = navigationController
            navigationController?.navigateToToursViewPager(guide.id, bought, withBackstack = true)
        }
        val clickAbout = View.OnClickListener {
            val navigationController = navigationController
            navigationController?.navigateToGuideInfosFragment(guide.id)
        }
        var buyBtnClickListener: View.OnClickListener?
        val btnTxt: String

        val alreadyDownloaded = DownloadedUtils.isGuideAlreadyDownlaoded(guideId)
        // Bought guides get a download or delete label depending on download state; both click
        // paths call downloadGuide, which checks the download state itself.
        if (bought) {
            if (!alreadyDownloaded) {
                btnTxt = getString(R.string.download_guide)
                buyBtnClickListener = View.OnClickListener {
                    downloadGuide()
                }
            } else {
                btnTxt = getString(R.string.delete_guide)
                buyBtnClickListener = View.OnClickListener {
                    downloadGuide()
                }
            }
        } else {
            // Unbought guides show the price, or the error string when it is null; an empty price
            // stays as the label until the price observer below refreshes the widget.
            btnTxt = if (gd.getPrice() == null) getString(R.string.error) else gd.getPrice()!!
            buyBtnClickListener = View.OnClickListener {
                // On success the flag flips and showData rebuilds the screen, so the button
                // becomes a download button. The download dialog is then offered, and the purchase
                // is added to the shared purchases live data when that is a PurchasesLiveData. On
                // failure, the toast tells a user cancellation apart from other failures.
                BillingHelper.buyProduct(
                        activity!!,
                        sku,
                        { purchase: Purchase ->
                            bought = true
                            Toasts.showLongToast(R.string.purchase_successful)
                            showData(gd)
                            showDownloadGuideDialog(guideId)
                            val liveData = AppLiveData.purchasesLiveData as? PurchasesLiveData
                            liveData?.addNewPurchases(listOf(purchase))
                        }
                ) { userHasCancelled -> Toasts.showLongToast(if (userHasCancelled) R.string.purchase_failed_cancel else R.string.purchase_failed) }
            }
        }
        // With a logo and images A, B, C, D, E, A is the logo and B the background; without a
        // logo, A is the background and the logo URL is empty.
        val logoUrl = if (hasLogo) MediaStorage.getImageUrl(listContent[0].imagekey) else ""
        val sel = MediaStorage.getImageUrl(listContent[imagePosition].imagekey)
        val widget = GuideDetailTopWidget()
        widget.name = guide.name
        widget.author = urlAction
        // For example, 12 element ids give "12 " followed by the tours string.
        widget.btnTourenText = "" + guide.elementIds.size + " " + getString(R.string.tours)
        widget.logoUrl = logoUrl
        widget.backgroundUrl = sel
        widget.displayHeight = heightInlined.toInt()
        widget.onDownArrowClickListener = View.OnClickListener {
            // Row 1 of the model is the photos widget, added right after the top widget at row 0.
            listView.setSelection(1)
        }
        widget.onBtnTourenClickListener = (clickTouren)
        widget.btnBuyText = btnTxt
        widget.onBtnBuyClickListener = (buyBtnClickListener)
        widget.onBtnRedeemClickListener = (View.OnClickListener {
            val navigationController = navigationController
            navigationController?.navigateToRedeemVoucherFragment(guideId)
        })
        widget.glideApp = GlideApp.with(this)
        // redeem button is visible for all anniversary guides as well as for any guides declared in configuration
        widget.showRedeem = ((widget.getAppContext().resources.getBoolean(R.bool.show_redeem_voucher_by_default)
                || guide.clientGroup == Constants.ANNIVERSARY_GUIDES_GROUP) && !bought)
        // While an unbought guide has no price yet, the widget's price is updated in place from
        // guidePriceLiveData; null emissions are ignored.
        if (!bought && (gd.getPrice() == "" || gd.getPrice() == null)) {
            val model1 = ViewModelProviders.of(activity!!).get(GuideViewModel::class.java)
            model1.guidePriceLiveData.observe(this, Observer { s: String? ->
                Log.i("XXX", "it = $s")
                if (s != null) {
                    widget.refreshPrice(s)
                }
            })
        }
        model.add(widget)
        val photos = ArrayList<Photo>()
        // the logo image is not part of the gallery
        val lastSkipped = if (hasLogo) 0 else -1
        var i = 0
        while (i < listContent.size) {
            if (i > lastSkipped) {
                val photo = Photo()
                // Thumbnails are set only for indices below 4, counted in listContent including
                // the logo; with a logo, E at index 4 gets an empty thumbnail URL.
                photo.thumbnailUrl = if (i < 4) MediaStorage.getImageUrl(listContent[i].imagekey) else ""
                photo.url = MediaStorage.getImageUrl(listContent[i].imagekey)
                photo.text = listContent[i].caption
                photos.add(photo)
            }
            ++i
        }
        val photosWidget = PhotosWidget(activity!! as BaseActivity, GlideApp.with(this))
        photosWidget.photos = photos
        model.add(photosWidget)
        val padding = DisplayUtils.dpToPx(activity!!, 12f).toInt()
        model.add(SpaceWidget(padding))
        // Black separators of 2 frame the tours button and, for bought guides, the info button.
        model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))
        val btn = ButtonWidget()
        btn.text = getString(R.string.tours)
        btn.onClickListener = (clickTouren)
        model.add(btn)
        model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))
        if (bought) {
            val btnInfo = ButtonWidget()
            btnInfo.text = getString(R.string.informations)
            btnInfo.onClickListener = (clickAbout)
            model.add(btnInfo)
            model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))
        }
        downloadMenuButton?.isVisible = bought
        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))

        // Title
        run {
            val textWidget = TextWidget()
            textWidget.text = guide.name
            textWidget.gravity = Gravity.CENTER
            textWidget.typeface = Typeface.DEFAULT_BOLD
            textWidget.textSize = (22f)
            textWidget.textColorRes = R.color.black
            textWidget.paddingTop = 30
            textWidget.paddingRight = DisplayUtils.dpToPx(context!!, 32f).toInt()
            textWidget.paddingLeft = DisplayUtils.dpToPx(context!!, 32f).toInt()
            model.add(textWidget)
        }

        // Subtitle
        run {
            val textWidget = TextWidget()
            textWidget.text = urlAction
            textWidget.gravity = Gravity.CENTER
            textWidget.textSize = (13f)
            textWidget.textColorRes = R.color.gray
            textWidget.paddingRight = DisplayUtils.dpToPx(context!!, 24f).toInt()
            textWidget.paddingLeft = DisplayUtils.dpToPx(context!!, 24f).toInt()
            model.add(textWidget)
        }

        // Add content of buch
        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))
        val listContentText = ArrayList<RichContent>()
        for (richContent in content) {
            // Headers, lists and text blocks with non-empty text and status "PUBLIC" are shown in the body.
            if ((richContent.type == "header" || richContent.type == "list" || richContent.type == "text" && StringUtils.isNotEmpty(richContent.text)) && "PUBLIC" == richContent.status) {
                listContentText.add(richContent)
            }
        }
        for (richContent in listContentText) {
            if (richContent.type == "header") {
                model.add(W.RichContentHeader(richContent.text, richContent.level))
            } else if (richContent.type == "list") {
                // Each list item becomes its own row.
                for (item in richContent.items) {
                    model.add(W.RitchContentListItem(item))
                }
            } else {
                model.add(W.RichContentText(richContent.text))
            }
        }

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 20f).toInt()))
        // Assigning the model replaces all rows at once, so every call rebuilds the screen from
        // scratch.
        adapter.model = model
    }

    override fun handleMenuItems(menu: Menu) {
        val title = getString(R.string.download)
        // Tapping the item goes through downloadGuide, so an already downloaded guide gets the
        // update or delete dialog instead.
        downloadMenuButton = MenuUtils.createMenuItem(menu, title, R.drawable.ic_file_download_white_24dp, { downloadGuide() })
        downloadMenuButton?.isVisible = bought
    }

    fun downloadGuide() {
        // An already downloaded guide gets a dialog offering update or delete. Otherwise the
        // download starts with this fragment as delegate, so successDownload can refresh the
        // screen.
        if (DownloadedUtils.isGuideAlreadyDownlaoded(guideId)) {
            showDialogGuideIsAlreadyDownloaded(guideId)
        } else {
            val nt: IDownloadGuideHelperDelegate = this
            DownloadGuideHelper(activity!!, nt).downloadGuide(guideId, true)
        }
    }

    override fun successDownload(downloadHelper: DownloadGuideHelper) {
        val gd = this.gd
        if (gd != null) {
            // Rebuilds on the main thread with the last shown container so the buy button switches
            // to its delete label; nothing happens if no data was shown yet or the activity is
            // gone.
            activity?.runOnUiThread(Runnable { showData(gd) })
        }
    }

    /**
     * Shown after a purchase; it is not cancelable, and only the positive button starts a
     * download, here without a delegate.
     */
    fun showDownloadGuideDialog(guideId: Int) {
        if (activity == null) {
            return
        }
        val alertDialogBuilder = AlertDialog.Builder(
                activity!!)
        alertDialogBuilder.setTitle(getString(R.string.download_guide))
                .setCancelable(false)
                .setMessage(getString(R.string.guide_download_text)).setPositiveButton(activity!!.getString(R.string.dialog_einlosen)) { dialog, id -> DownloadGuideHelper(activity!!).downloadGuide(guideId, true) }
                .setNegativeButton(getString(R.string.dialog_cancel)) { dialog, id -> }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Update downloads the guide again, delete removes it from the downloaded guides when the
     * activity still exists, and the neutral button only closes the dialog, which is not
     * cancelable.
     */
    fun showDialogGuideIsAlreadyDownloaded(guideId: Int) {
        val alertDialogBuilder = AlertDialog.Builder(
                context!!)
        alertDialogBuilder.setTitle(getString(R.string.guide_is_downloaded))
                .setCancelable(false)
                .setMessage(getString(R.string.guide_tour_is_downloaded_text))
                .setPositiveButton(getString(R.string.update)) { dialog, id -> DownloadGuideHelper(activity!!).downloadGuide(guideId, true) }
                .setNegativeButton(getString(R.string.delete)) { dialog, id -> activity?.let { DownloadedUtils.deleteGuideFromDownloaded(guideId, it) } }
                .setNeutralButton(getString(R.string.cancel)) { dialog, id -> }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    override fun createAdapter(): DynamicWidgetListAdapter {
        // Registers six widget classes with the mapper before the adapter is built from it.
        val mapper = MapperContext()
        mapper.register(GuideDetailTopWidget::class.java)
        mapper.register(TextWidget::class.java)
        mapper.register(SpaceWidget::class.java)
        mapper.register(ButtonWidget::class.java)
        mapper.register(PhotosWidget::class.java)
        mapper.register(NoDataWidget::class.java)
        return DynamicWidgetListAdapter(activity!!, mapper)
    }

    companion object {
        /**
         * Argument keys written by newInstance and read back in onCreate.
         */
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"
        val BUNDLE_LOAD_WITH_PRIVATE_DATA = "de.dalrodex.rother_touren.BUNDLE_LOAD_WITH_PRIVATE_DATA"
        val BUNDLE_PRODUCT_SKU = "de.dalrodex.rother_touren.BUNDLE_PRODUCT_SKU"

        /**
         * The sku may be null, in which case onCreate keeps its empty default; loadWithPrivateData
         * defaults to false, so the screen starts unbought.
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
