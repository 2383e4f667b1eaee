/*
 * Shows a guide's rich content as one scrollable list built from the GuideDetailContainer that an
 * activity-scoped GuideViewModel publishes. syncUI picks the guide id from the fragment arguments
 * and observes the detail. Each delivery runs showData, which builds a fresh
 * DynamicWidgetListModel and hands it to the adapter. The list starts with a button for each
 * non-empty level-1 header, then a separator, then headers, list items, text and images in content
 * order. The header buttons scroll through getScrollPositionForHeader, which searches the
 * adapter's current model, so they depend on showData having set it.
 */
package de.dalrodex.library.fragments

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.library.R
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.experimental.GuideDetailContainer
import de.dalrodex.library.fragments.PhotoPagerFragment.Photo
import de.dalrodex.library.network.MediaStorage
import de.dalrodex.library.utils.DisplayUtils
import de.dalrodex.library.utils.W
import de.dalrodex.library.widgets.dynamics.NoDataWidget
import de.dalrodex.library.widgets.dynamics.PhotosWidget
import de.dalrodex.library.widgets.dynamics.PicassoImageWidget
import de.dalrodex.library.widgets.dynamics.PicassoImageWidget2
import de.dalrodex.library.widgets.dynamics.SpaceWidget
import de.dalrodex.library.widgets.dynamics.TextWidget

/**
 * A fragment to display the informational rich content of a guide
 */
class GuideInfosFragment : BaseDynamicWidgetFragment() {


    override val title: String get() {
        return getString(R.string.informations)
    }

    override fun syncUI(activity: FragmentActivity) {
        // The ViewModel is scoped to the activity rather than the fragment, so other fragments of
        // that activity that ask for GuideViewModel the same way get this same instance.
        val model = ViewModelProviders.of(activity).get(GuideViewModel::class.java) as GuideViewModel
        model.setLoadWithPrivateData(true)
        // With no arguments the id falls back to 0; newInstance is what stores BUNDLE_GUIDE_ID.
        model.setGuideId(if (arguments != null) arguments!!.getInt(BUNDLE_GUIDE_ID) else 0, true)

        model.guideDetail.observe(this, Observer { guideDetailContainer ->
            if (isAdded) {
                processDataContainer(guideDetailContainer) { this@GuideInfosFragment.showData(it) }
            }
        })
    }

    fun showData(gd: GuideDetailContainer) {
        // When either part is missing nothing is rendered, and the adapter keeps whatever model it
        // had before.
        if (gd!!.getRichContent() == null || gd!!.getGuide() == null) {
            return
        }

        if (activity == null) return

        val model = DynamicWidgetListModel()

        val richContentItems = gd!!.getRichContent()

        // table of contents: one button per first-level header
        for (content in richContentItems!!) {
            if ("header" == content.type && content.level == 1 && StringUtils.isNotEmpty(content.text)) {
                val listener = object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The position is looked up at click time in the adapter's current model,
                        // not worked out when the button is built.
                        listView.setSelection(getScrollPositionForHeader(content.text))
                    }
                }
                val buttonWidget = ButtonWidget()
                buttonWidget.text = content.text
                buttonWidget.onClickListener = listener
                model!!.add(buttonWidget)
            }
        }

        // This separates the table-of-contents buttons from the content that follows.
        model.add(
                SpaceWidget(
                        activity!!,
                        2f,
                        0,
                        R.color.black
                )
        )

        // List entries are always kept, image entries only when they have an image key, like the
        // gallery. Text and header entries are kept only when their
        // text is non-empty, because headers without text get no table-of-contents button either.
        val headers = richContentItems
                .filter {
                    it.type == "list" || (it.type ==
                            "image" && StringUtils.isNotEmpty(it.imagekey)) || ((it.type == "text" || it.type ==
                            "header") && StringUtils.isNotEmpty(it.text))
                }


        // One listener is shared by every "up" button. Position 0 is the first model item: the
        // first table-of-contents button, or the separator when there are no buttons.
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                listView.setSelection(0)
            }
        }

        var photosList: List<PhotosWidget.Photo>? = null


        // the first image is not part of the photo gallery
        photosList = richContentItems!!.filter { it.type.equals("image") && StringUtils.isNotEmpty(it.imagekey) }
                .foldIndexed(ArrayList<PhotosWidget.Photo>()) { index, list, it ->

                    if (index > 0) {
                        list.add(
                                PhotosWidget.Photo().apply {
                                    url = MediaStorage.getImageUrl(it.imagekey)
                                    text = it.caption
                                }
                        )
                    }
                    list
                }

        // pagerList mirrors photosList one to one. Each id is the gallery index, so it matches the
        // photoPosition handed to each image widget below.
        val pagerList: ArrayList<Photo> = photosList!!.foldIndexed(ArrayList<Photo>(), { index, list, photo ->
            val pagerPhoto = Photo()
            pagerPhoto.id = index.toLong()
            pagerPhoto.url = photo.url
            pagerPhoto.path = ""
            pagerPhoto.title = photo.text
            list.add(pagerPhoto)
            list
        })


        var firstImage: Boolean = true
        var photoPosition = 0

        for (widget in headers) {


            // Level-1 headers are followed by an "up" button and level-2 headers are not. Headers
            // of any other level fall through to the final else and are shown as plain text.
            if (widget.type == "header" && widget.level == 1) {
                val headerWidget = W.RichContentHeader(widget.text, widget.level)
                model.add(headerWidget)

                val upButtonWidget = ButtonWidget()
                upButtonWidget.text = getString(R.string.up)
                upButtonWidget.onClickListener = listener
                upButtonWidget.showArrow = false
                upButtonWidget.textSize = 14f
                upButtonWidget.textColorRes = R.color.rotherRed
                model.add(upButtonWidget)
            } else if (widget.type == "header" && widget.level == 2) {
                val headerWidget = W.RichContentHeader(widget.text, widget.level)
                model.add(headerWidget)
            } else if (widget.type == "list") {
                // Each item of a list entry becomes its own row in the model.
                for (item in widget.items!!) {
                    model.add(W.RitchContentListItem(item))
                }
            } else if (widget.type == "image") {
                // The first image is left out here as well as from the gallery, which keeps
                // photoPosition in step with pagerList. With images A, B and C, A is skipped, B
                // gets position 0 and C gets position 1, matching pager ids 0 and 1.
                if (firstImage) {
                    firstImage = false
                } else {
                    model.add(W.RitchContentImage(
                            widget.imagekey,
                            widget.caption,
                            navigationController,
                            photoPosition, pagerList,
                            activity!!,
                            this@GuideInfosFragment
                    )
                    )

                    photoPosition++
                }
            } else {
                // This is reached by text entries and by headers whose level is neither 1 nor 2.
                model.add(W.RichContentText(widget.text))
            }

        }

        // Bottom padding of 20dp, converted to pixels for this constructor.
        model.add(
                SpaceWidget(
                        DisplayUtils.dpToPx(activity!!, 20f).toInt()
                )
        )
        // Assigning the model swaps the whole list at once; getScrollPositionForHeader searches
        // this model.
        adapter.model = model
    }


    fun getScrollPositionForHeader(text: String): Int {

        val list = adapter.model.items

        for (index in list.indices) {
            // The class must be exactly TextWidget, so a subclass with the same text does not
            // match.
            if (list[index]!!.javaClass == TextWidget::class.java) {
                if ((list[index] as TextWidget).text == text) {
                    return index
                }
            }
        }

        // When no widget matches, the result is 0, which scrolls to the top of the list.
        return 0
    }


    /**
     * Registers the widget classes that the adapter's MapperContext can map.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapperContext = MapperContext()
        mapperContext.register(TextWidget::class.java)
        mapperContext.register(SpaceWidget::class.java)
        mapperContext.register(ButtonWidget::class.java)
        mapperContext.register(PicassoImageWidget::class.java)
        mapperContext.register(PicassoImageWidget2::class.java)
        mapperContext.register(NoDataWidget::class.java)
        return DynamicWidgetListAdapter(activity!!, mapperContext)
    }

    override val hasOptionsMenu: Boolean get() {
        return true
    }

    companion object {


        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"


        /**
         * The id travels in the arguments Bundle, so it survives when the fragment is recreated,
         * and syncUI reads it back from there.
         */
        fun newInstance(guideId: Int): GuideInfosFragment {
            val fragment = GuideInfosFragment()
            val args = Bundle()
            args.putInt(BUNDLE_GUIDE_ID, guideId)
            fragment.arguments = args
            return fragment
        }
    }
}
