/*
 * Builds the detail screen of one point of interest as a list of dynamic widgets. The tour and POI
 * ids travel in the arguments to the activity-scoped PoiViewModel, whose poiDetail LiveData feeds
 * showData. showData adds at most one image, then a bold centred title, then one rich-text widget
 * per remaining content entry, and hands the model to the adapter. Tapping the image opens
 * PhotoPagerFragment with that single photo.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View

import cz.jalmevel.util.ScreenUtils
import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_poien.components.PoiViewModel
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.experimental.PoiContainer
import de.dalrodex.rother_touren.network.MediaStorage
import de.dalrodex.rother_touren.utils.GlideApp
import de.dalrodex.rother_touren.utils.W
import de.dalrodex.rother_touren.widgets.dynamics.NoDataWidget
import de.dalrodex.rother_touren.widgets.dynamics.PicassoImageWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

class PoiDetailFragment : BaseDynamicWidgetFragment() {

    companion object {
        /**
         * Argument keys shared by newInstance and syncUI.
         */
        val BUNDLE_TOUR_ID = "de.dalrodex.rother_touren.BUNDLE_TOUR_ID"
        val BUNDLE_POI_ID = "de.dalrodex.rother_touren.BUNDLE_POI_ID"

        fun newInstance(tourId: Int, poiId: Long): PoiDetailFragment {
            val fragment = PoiDetailFragment()
            val args = Bundle()
            args.putInt(BUNDLE_TOUR_ID, tourId)
            args.putLong(BUNDLE_POI_ID, poiId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun syncUI(activity: FragmentActivity) {
        // Scoped to the activity, so the model, with its ids and LiveData, is shared with other
        // fragments of that activity.
        val model = ViewModelProviders.of(activity).get(PoiViewModel::class.java)
        // Missing arguments fall back to tour 0 and POI 0.
        model.tourId = arguments?.getInt(BUNDLE_TOUR_ID) ?: 0
        model.poiId = arguments?.getLong(BUNDLE_POI_ID) ?: 0L

        // Bound to this fragment's lifecycle; each emitted container goes through
        // processDataContainer before showData is called.
        model.poiDetail.observe(this, Observer {
            processDataContainer(it) {
                showData(it)
            }
        })

    }

    private fun showData(pc: PoiContainer) {
        // Needs both the POI and its rich content, and an attached activity for GlideApp and the
        // adapter; otherwise the previous widgets stay in place.
        if (pc.poi == null || pc.richContent == null || activity == null) return
        val model = DynamicWidgetListModel()
        val poi = pc.poi!!
        val rc = pc.richContent!!

        // image
        val img = rc.firstOrNull { it.type == "image" && StringUtils.isNotEmpty(it.imagekey) }
        // The first image entry with a non-empty image key wins and is shown from MediaStorage's
        // remote URL.
        if (img != null) {
            val url = MediaStorage.getImageUrl(img.imagekey)
            val image = PicassoImageWidget()
            image.url = url
            image.setOnClickListener(getImageOnClickListener(url, img.caption))
            image.setGlideApp(GlideApp.with(this))
            model.add(image)
        }

        // image on device already
        if (img == null) {
            // Used only when no entry has a key: the first image entry with a non-empty local path
            // is shown directly from that path.
            val img2 = rc.firstOrNull { it.type == "image" && StringUtils.isNotEmpty(it.imageLocalPath) }
            if (img2 != null) {
                val image = PicassoImageWidget()
                val url = img2.imageLocalPath!!
                image.url = url
                image.setOnClickListener(getImageOnClickListener(url, img2.caption))
                image.setGlideApp(GlideApp.with(this))
                model.add(image)
            }
        }

        // name
        if (poi.name.isNotBlank()) {
            // Added only for a non-blank name, after any image, so the image stays on top.
            val title = TextWidget()
            title.text = poi.name
            title.gravity = Gravity.CENTER
            title.textSize = 22F
            title.textColorRes = R.color.black
            title.typeface = Typeface.DEFAULT_BOLD
            // 12 dp above and below and 16 dp at the sides, converted to pixels by ScreenUtils.
            title.paddingBottom = ScreenUtils.convertDpToPixel(12F).toInt()
            title.paddingTop = ScreenUtils.convertDpToPixel(12F).toInt()
            title.paddingRight = ScreenUtils.convertDpToPixel(16F).toInt()
            title.paddingLeft = ScreenUtils.convertDpToPixel(16F).toInt()
            model.add(title)
        }

        // The shown image, chosen by key or else by local path, is filtered out, so its entry
        // yields no text widget below.
        val shownImg = img ?: rc.firstOrNull { e -> e.type == "image" && StringUtils.isNotEmpty(e.imageLocalPath) }
        // When no image was shown, shownImg is null and every entry, image entries included,
        // becomes a text widget.
        rc.filter { it != shownImg }.forEach {
            val text = W.RichContentText(it.text)
            model.add(text)
        }

        // Replacing the whole model rebuilds the list on every LiveData emission.
        adapter.model = model
    }

    fun getImageOnClickListener(urlP: String, caption: String): View.OnClickListener {
        // The clicked view v is passed on so navigation can use it as the transition's source
        // view.
        return View.OnClickListener { v ->
            kotlin.run {
                val photo = PhotoPagerFragment.Photo()
                // The same fixed id 1 is passed as the selected id below, so PhotoPagerFragment
                // treats this photo as selected: it opens on it, starts its postponed transition
                // and sets its caption after the delay.
                photo.id = 1L
                photo.url = urlP
                photo.title = caption

                val photos = arrayListOf<PhotoPagerFragment.Photo>(photo)
                navigationController?.navigateToPhotoPagerFragment(photos, 1L, v)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setTitle(getString(R.string.poi_detail))
    }

    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapper = MapperContext()
        // Registers every widget type this screen can emit, including NoDataWidget, which showData
        // itself never adds.
        mapper.register(PicassoImageWidget::class.java)
        mapper.register(TextWidget::class.java)
        mapper.register(NoDataWidget::class.java)
        // Requires an attached activity when the adapter is created.
        return DynamicWidgetListAdapter(activity!!, mapper)
    }

    override val hasOptionsMenu: Boolean get() {
        return true
    }
}
