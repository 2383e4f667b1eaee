/*
 * Shows the detail screen for one point of interest. syncUI reads the tour and POI ids from the
 * arguments, passes them to a PoiViewModel scoped to the activity, and observes its poiDetail
 * LiveData. Each emitted container goes through processDataContainer with showData as the
 * callback. showData builds a fresh widget model in this order: at most one header image, then a
 * bold title, then one rich-content text entry per remaining item. It hands that model to the
 * adapter from createAdapter. Tapping the header image opens the photo pager with just that image.
 */
package de.dalrodex.library.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.jalmevel.util.ScreenUtils
import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.library.R
import de.dalrodex.library.experimental.PoiContainer
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.network.MediaStorage
import de.dalrodex.library.utils.GlideApp
import de.dalrodex.library.utils.W
import de.dalrodex.library.widgets.dynamics.NoDataWidget
import de.dalrodex.library.widgets.dynamics.PicassoImageWidget
import de.dalrodex.library.widgets.dynamics.TextWidget
import de.dalrodex.rother_poien.components.PoiViewModel

class PoiDetailFragment : BaseDynamicWidgetFragment() {

    companion object {
        /**
         * Argument keys: newInstance writes them and syncUI reads them back.
         */
        val BUNDLE_TOUR_ID = "de.dalrodex.rother_touren.BUNDLE_TOUR_ID";
        val BUNDLE_POI_ID = "de.dalrodex.rother_touren.BUNDLE_POI_ID"

        /**
         * Building the fragment here is what puts both ids into its arguments. A fragment made by
         * its plain constructor has no arguments, so syncUI falls back to 0 and 0L.
         */
        fun newInstance(tourId: Int, poiId: Long): PoiDetailFragment {
            val fragment = PoiDetailFragment()
            fragment.arguments = Bundle().apply {
                putInt(BUNDLE_TOUR_ID, tourId)
                putLong(BUNDLE_POI_ID, poiId)
            }
            return fragment
        }
    }

    override fun syncUI(activity: FragmentActivity) {
        val viewModel = ViewModelProviders.of(activity).get(PoiViewModel::class.java)
        // Both setters run before observe is called. A missing bundle or missing key yields 0,
        // because Bundle.getInt and getLong default to zero.
        viewModel.setTourId(arguments?.getInt(BUNDLE_TOUR_ID) ?: 0)
        viewModel.setPoiId(arguments?.getLong(BUNDLE_POI_ID) ?: 0L)

        // The observer is bound to this fragment's lifecycle. processDataContainer receives
        // showData as the function to call with the container.
        viewModel.poiDetail.observe(this, Observer { pc: PoiContainer? -> processDataContainer(pc, this::showData) })
    }

    fun showData(pc: PoiContainer) {
        // Nothing is rendered unless both the POI and its rich content are non-null and the
        // fragment is still attached. Otherwise the adapter keeps its previous model.
        if ((pc.getPoi() != null && pc.getRichContent() != null) && activity != null) {
            val uiData = DynamicWidgetListModel()
            val poi: Poi = pc.getPoi()!!
            val richContent: List<RichContent> = pc.getRichContent()!!
            // Only the first image entry with a non-empty key becomes the header. Any later image
            // entries stay in the list and reach the text loop below.
            val poiImage: RichContent? = richContent.firstOrNull { (it.type == "image" && StringUtils.isNotEmpty(it.imagekey)) }

            //if we have some imagekey, then it is saved on a server properly
            if (poiImage != null) {
                val url = MediaStorage.getImageUrl(poiImage.imagekey)
                uiData.add(PicassoImageWidget().apply {
                    this.url = url
                    // The click listener gets the same URL as the widget, so the pager shows
                    // exactly the header image.
                    this.onClickListener = this@PoiDetailFragment.getImageOnClickListener(url, poiImage.caption)
                    glideApp = GlideApp.with(this@PoiDetailFragment)
                })
            }

            //for some reason we dont have the imagekey, lets try to get the image that is
            //saved locally
            if (poiImage == null) {
                // This predicate is repeated when shownImage is computed below. The two must stay
                // identical, or the header image would also appear in the text list.
                val localImage = richContent.firstOrNull { (it.type == "image" && StringUtils.isNotEmpty(it.imageLocalPath)) }
                if (localImage != null) {
                    uiData.add(PicassoImageWidget().apply {
                        this.url = localImage.imageLocalPath!!
                        this.onClickListener = this@PoiDetailFragment.getImageOnClickListener(localImage.imageLocalPath!!, localImage.caption)
                        glideApp = GlideApp.with(this@PoiDetailFragment)
                    })
                }
            }

            // A name that is empty or whitespace-only produces no title widget.
            if (poi.name.isNotBlank()) {
                uiData.add(
                        TextWidget().apply {
                            text = poi.name
                            gravity = Gravity.CENTER
                            textSize = 22f
                            textColorRes = R.color.black
                            typeface = Typeface.DEFAULT_BOLD
                            paddingBottom = ScreenUtils.convertDpToPixel(12f).toInt()
                            paddingTop = ScreenUtils.convertDpToPixel(12f).toInt()
                            paddingRight = ScreenUtils.convertDpToPixel(16f).toInt()
                            paddingLeft = ScreenUtils.convertDpToPixel(16f).toInt()
                        })
            }

            // The header image entry, chosen by key or else by local path, is dropped so it isn't
            // listed twice.
            val shownImage = poiImage ?: richContent.firstOrNull { (it.type == "image" && StringUtils.isNotEmpty(it.imageLocalPath)) }
            // Example: for rich content [image A with a key, text B, image C], A becomes the
            // header and entries are added for B and C. With no image entry at all, shownImage is
            // null and every item is added.
            richContent.filter { it != shownImage }.forEach {
                uiData.add(W.RichContentText(it.text));
            }

            // A new model is assigned on each emission, so repeated updates rebuild the list
            // instead of appending to it.
            adapter.model = uiData
        }
    }


    /**
     * Each tap builds a new one-element photo list carrying the captured URL and caption. If
     * navigationController is null, the tap does nothing.
     */
    fun getImageOnClickListener(urlP: String, caption: String): View.OnClickListener? {
        return View.OnClickListener { view ->
            val photos = arrayListOf(PhotoPagerFragment.Photo().apply {
                this.url = urlP
                this.id = 1
                this.title = caption
            })
            navigationController?.navigateToPhotoPagerFragment(photos, 1, view);
        }
    }


    override fun onResume() {
        super.onResume()
        // The title is reapplied on every resume, including on return from the photo pager.
        setTitle(getString(R.string.poi_detail))
    }


    override val hasOptionsMenu = true

    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapperContext = MapperContext().apply {
            register(PicassoImageWidget::class.java)
            register(TextWidget::class.java)
            register(NoDataWidget::class.java)
        }
        // activity!! throws if the adapter is created while the fragment is detached.
        return DynamicWidgetListAdapter(this.activity!!, mapperContext)
    }
}
