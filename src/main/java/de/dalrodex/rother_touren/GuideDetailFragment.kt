/*
 * Shows one guide as a scrolling list of dynamic widgets: a header with logo and background photo,
 * a photo grid, a button to the guide's tours, the title and author, and the guide's text blocks.
 * onCreate reads guideId from the arguments, loadDataSync uses it to fetch the guide and its rich
 * contents into the guide and richContent fields, and showDataOnUiThread reads those fields to
 * fill the model. createAdapter registers every widget class that showDataOnUiThread adds to the
 * model.
 */
package de.dalrodex.rother_touren

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View

import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.network.Guide
import de.dalrodex.rother_touren.network.MediaStorage
import de.dalrodex.rother_touren.network.RestClientObject
import de.dalrodex.rother_touren.network.RichContent
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.widgets.dynamics.GuideDetailTopWidget
import de.dalrodex.rother_touren.widgets.dynamics.PhotosWidget
import de.dalrodex.rother_touren.widgets.dynamics.SpaceWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

/**
 * Dynamic widgets screen of one guide (list of focus texts and photos and tour list).
 */
class GuideDetailFragment : BaseDWwithDialogFragment() {

    companion object {
        /**
         * Argument key written by newInstance and read back in onCreate.
         */
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"

        /**
         * Passes the id through the arguments bundle, which travels with the fragment, rather than
         * a constructor parameter.
         */
        fun newInstance(guideId: Int): GuideDetailFragment {
            val f = GuideDetailFragment()
            val b = Bundle()
            b.putInt(BUNDLE_GUIDE_ID, guideId)
            f.arguments = b

            return f
        }
    }

    /**
     * Stays 0 until onCreate runs, and is null only if the fragment has no arguments; the !! uses
     * in loadDataSync and the tours click listener need it to be set.
     */
    var guideId: Int? = 0
    var guide: Guide? = null
    var richContent: List<RichContent>? = null

    /**
     * Returns true until loadDataSync has stored a guide.
     */
    override fun showDialog() = guide == null

    /**
     * The two requests run one after the other with blocking execute(). A failed response gives a
     * null body, so guide stays null and a later call fetches both again. Once guide is set,
     * richContent is never fetched again.
     */
    override fun loadDataSync() {
        if (guide == null) {
            val call = RestClientObject.client.getGuide(guideId!!)
            guide = call.execute().body()

            val callRi = RestClientObject.client.getGuideRichContents(guideId!!)
            richContent = callRi.execute().body()
        }
    }

    override fun showDataOnUiThread(model: DynamicWidgetListModel) {
        val dm = DisplayMetrics()
        val windowManager = activity!!.windowManager
        windowManager.defaultDisplay.getMetrics(dm)
        // Screen height minus 24 dp and 56 dp. For example, 1920 px at density 2 gives 1920 − 48 −
        // 112 = 1760 px.
        val photoHeight = dm.heightPixels.toFloat() - DisplayUtils.dpToPx(activity!!, 24f) - DisplayUtils.dpToPx(activity!!, 56f)

        // Keeps only image entries that have a key, in their rich-content order.
        val images = richContent?.filter { c -> c.type == "image" && StringUtils.isNotEmpty(c.imagekey) }
        // If this returns, nothing is added and the model stays empty.
        if (images == null || images.size < 2) return // at least logo image and header image
        // The author is the part after the slash of the first tag containing "@author", e.g.
        // "@author/Jane Doe" gives "Jane Doe"; a missing tag or missing slash gives "".
        val authors = guide!!.tags.firstOrNull { it.contains("@author") }?.split("/")?.getOrNull(1) ?: ""

        // Shared by the header's tours button and the ButtonWidget below. It swaps the container's
        // fragment and adds the change to the back stack, so Back returns here.
        val clickTouren = View.OnClickListener {
            val frag = ToursViewPagerFragment.newInstance(guideId!!)
            fragmentManager!!.beginTransaction().replace(R.id.container, frag, frag.tag).addToBackStack(frag.tag).commit()
        }

        // GuideDetailTopWidget
        val topWidget = GuideDetailTopWidget()
        topWidget.name = guide!!.name
        topWidget.author = authors
        // For example, a guide with 5 element ids gives "5 Touren".
        topWidget.btnTourenText = "" + guide!!.elementIds.size + " Touren"
        topWidget.logoUrl = MediaStorage.getImageRedirectedUrl(images[0].imagekey) // first image is the logo
        topWidget.backgroundUrl = MediaStorage.getImageRedirectedUrl(images[1].imagekey, dm.widthPixels, photoHeight.toInt())
        topWidget.displayHeight = photoHeight.toInt()
        // Position 1 is the entry right after the header, which is the photos widget.
        topWidget.setOnDownArrowClickListener { _ -> listView.setSelection(1); }
        topWidget.setOnBtnTourenClickListener(clickTouren)
        model.add(topWidget)

        // photos
        val photos = ArrayList<PhotosWidget.Photo>()
        // Index 0, the logo, is skipped, so the header image is also the first photo. Only indices
        // 1 to 3 get a thumbnail. For example, 6 images give 5 photos, of which only the first 3
        // have thumbnails; all of them get a full-size URL.
        for ((i, content) in images.withIndex()) {
            if (i > 0) {
                val p = PhotosWidget.Photo()
                p.thumbnailUrl = if (i < 4) MediaStorage.getImageRedirectedUrl(content.imagekey) else "" // 3 photos in grid
                p.url = MediaStorage.getImageRedirectedUrl(content.imagekey, dm.widthPixels, photoHeight.toInt())
                p.text = content.caption
                photos.add(p)
            }
        }
        val photosWidget = PhotosWidget()
        photosWidget.setPhotos(photos)
        model.add(photosWidget)

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))
        model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))

        // button widget
        val buttonWidget = ButtonWidget()
        buttonWidget.text = "Touren"
        buttonWidget.setOnClickListener(clickTouren)
        model.add(buttonWidget)

        model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))
        val titleWidget = TextWidget()
        titleWidget.text = guide!!.name
        titleWidget.gravity = Gravity.CENTER
        titleWidget.setTextSize(22f)
        titleWidget.setTextColorRes(R.color.black)
        titleWidget.setPaddingTop(30)
        titleWidget.setPaddingRight(32)
        titleWidget.setPaddingLeft(32)
        model.add(titleWidget)
        val authorWidget = TextWidget()
        authorWidget.text = authors
        authorWidget.gravity = Gravity.CENTER
        authorWidget.setTextSize(18f)
        authorWidget.setTextColorRes(R.color.gray)
        authorWidget.setPaddingRight(24)
        authorWidget.setPaddingLeft(24)
        model.add(authorWidget)

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))
        // Adds one left-aligned block for each non-empty text entry, in rich-content order. Image
        // entries were already used above.
        richContent?.filter { c -> c.type == "text" && StringUtils.isNotEmpty(c.text) }?.forEach {
            val textW = TextWidget()
            textW.text = it.text
            textW.gravity = Gravity.LEFT
            textW.setTextSize(16f)
            textW.setTextColorRes(R.color.black)
            textW.setPaddingRight(20)
            textW.setPaddingLeft(20)
            model.add(textW)
        }

        model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 20f).toInt())) // leave space on end
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 when the key is missing, so a missing id becomes 0 rather than
        // null.
        guideId = arguments?.getInt(BUNDLE_GUIDE_ID)
        title = "Guide"
    }

    override fun createAdapter(): DynamicWidgetListAdapter {
        // register our widgets
        val mapper = MapperContext()
        // Every widget type that showDataOnUiThread adds to the model is registered here.
        mapper.register(GuideDetailTopWidget::class.java)
        mapper.register(TextWidget::class.java)
        mapper.register(SpaceWidget::class.java)
        mapper.register(ButtonWidget::class.java)
        mapper.register(PhotosWidget::class.java)

        return DynamicWidgetListAdapter(activity!!, mapper)
    }

    override fun initAdditional() {
    }

}
