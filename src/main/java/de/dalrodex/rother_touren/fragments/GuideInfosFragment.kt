/*
 * Shows a guide's rich content as a scrollable information page. syncUI binds to the
 * activity-scoped GuideViewModel, requests private data, selects the guide from the fragment
 * arguments and observes the guide detail, passing each update through processDataContainer to
 * showData. showData rebuilds the whole model: contents buttons for level-1 headers, a separator,
 * then the content items as widgets. Every keyed image after the first is also collected into a
 * photo list that is handed to each image widget. The contents buttons rely on
 * getScrollPositionForHeader to find header rows in whatever model is current when they are
 * clicked.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.StringUtils
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.GuideViewModel
import de.dalrodex.rother_touren.experimental.GuideDetailContainer
import de.dalrodex.rother_touren.network.MediaStorage
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.utils.W
import de.dalrodex.rother_touren.widgets.dynamics.GuideDetailTopWidget
import de.dalrodex.rother_touren.widgets.dynamics.NoDataWidget
import de.dalrodex.rother_touren.widgets.dynamics.PhotosWidget
import de.dalrodex.rother_touren.widgets.dynamics.PicassoImageWidget
import de.dalrodex.rother_touren.widgets.dynamics.PicassoImageWidget2
import de.dalrodex.rother_touren.widgets.dynamics.SpaceWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

class GuideInfosFragment : BaseDynamicWidgetFragment() {


  override val title: String get() {
    return getString(R.string.informations)
  }


  override val hasOptionsMenu: Boolean get() {
    return true
  }


  /**
   * The ViewModel is taken from the activity, so other fragments of the same activity share it. A
   * missing argument falls back to guide id 0, and updates that arrive while the fragment is not
   * added are ignored.
   */
  override fun syncUI(activity: FragmentActivity) {
    val gvm = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
    gvm.setLoadWithPrivateData(true)
    gvm.setGuideId(arguments?.getInt(BUNDLE_GUIDE_ID) ?: 0)

    gvm.guideDetail.observe(this, Observer {
      if(isAdded) processDataContainer(it, ::showData)
    })
  }


  fun showData(gd: GuideDetailContainer) {

    // Returns without touching the list when content or guide is missing or no activity is
    // attached, leaving the previous model in place.
    if(gd.richContent == null || gd.guide == null) return
    if(activity == null) return

    val model = DynamicWidgetListModel()

    // table of contents: one button per top-level header
    val richContent = gd.richContent!!
    // Only level-1 headers with non-empty text get a button. The scroll position is looked up at
    // click time, not when the button is built.
    for(richContentItem in richContent)
      if(richContentItem.type == "header" && richContentItem.level == 1 && StringUtils.isNotEmpty(richContentItem.text)) {
          val l = View.OnClickListener { listView.setSelection(getScrollPositionForHeader(richContentItem.text)) }
          model.add(ButtonWidget().apply {
            text = richContentItem.text
            onClickListener = l
          })
      }

    model.add(SpaceWidget(activity!!, 2F, 0, R.color.black))

    // Lists and images are always kept, text and header items only with non-empty text, and every
    // other type is dropped.
    val allowedContentTypes = richContent.filter { it.type == "list" || it.type == "image" || (it.type == "text" || it.type == "header") && StringUtils.isNotEmpty(it.text) }

    val scrollToTopListener = View.OnClickListener { listView.setSelection(0) }

    val images = richContent.filter { it.type == "image" && StringUtils.isNotEmpty(it.imagekey) }

    val photos = mutableListOf<PhotosWidget.Photo>()

    // the first image is left out of the gallery
    var index = 0
    for(image in images) {
      // Example: keyed images A, B and C give photos for B and C only.
      if(index++ > 0) {
        photos += PhotosWidget.Photo().apply {
          url = MediaStorage.getImageUrl(image.imagekey)
          text = image.caption
        }
      }
    }

    val pagerPhotoItems = mutableListOf<PhotoPagerFragment.Photo>()

    // Pager ids run 0, 1, 2… in photo order, the path is left empty and the caption becomes the
    // title.
    var pos = 0
    for(photo in photos) {
      pagerPhotoItems.add(PhotoPagerFragment.Photo().apply {
        id = (pos++).toLong()
        url = photo.url
        path = ""
        title = photo.text
      })
    }

    // pos now counts image widgets. Images are skipped by the same rules as in the photo list (no
    // key, or the first keyed one), so the n-th image widget gets pos n, matching pager id n. For
    // example, the third keyed image gets pos 1.
    var firstImageSkipped = false
    pos = 0
    for(richContentItem in allowedContentTypes) {
      // Level-1 headers are followed by an up button that scrolls to the top. Level-2 headers get
      // none, and headers of any other level fall through to the final else and are shown as plain
      // text.
      if(richContentItem.type == "header" && richContentItem.level == 1) {
        model.add(W.RichContentHeader(richContentItem.text, richContentItem.level))

        model.add(ButtonWidget().apply {
          text = getString(R.string.up)
          onClickListener = scrollToTopListener
          isShowArrow =false
          textSize = 14F
          textColorRes = R.color.rotherRed
        })
      }
      else if(richContentItem.type == "header" && richContentItem.level == 2)
        model.add(W.RichContentHeader(richContentItem.text, richContentItem.level))
      else if(richContentItem.type == "list")
        // Each entry of a list item becomes its own row.
        richContentItem.items.forEach { model.add(W.RitchContentListItem(it)) }
      else if(richContentItem.type == "image") {
        // Images without a key are not in the gallery, so they are passed over here as well.
        if(!StringUtils.isNotEmpty(richContentItem.imagekey)) continue
        if(!firstImageSkipped) {
          firstImageSkipped = true
          continue
        }

        model.add(W.RitchContentImage(richContentItem.imagekey, richContentItem.caption, navigationController, pos++, pagerPhotoItems, activity!!, this@GuideInfosFragment))
      }
      else model.add(W.RichContentText(richContentItem.text))
    }

    model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 20F).toInt()))

    // The whole model is replaced, so rows from an earlier update never remain.
    adapter.model = model

  }


  /**
   * Returns the index of the first widget whose class is exactly TextWidget (subclasses do not
   * match) and whose text is equal. With no match it returns 0, the top of the list.
   */
  fun getScrollPositionForHeader(text: String): Int {
    val model = adapter.model
    var i = 0
    for(widget in model.items) {
      if(widget.javaClass == TextWidget::class.java) {
        if((widget as TextWidget).text == text) return i
      }
      i++
    }
    return 0
  }


  override fun createAdapter(): DynamicWidgetListAdapter {
    // activity!! requires the adapter to be created while the fragment is attached.
    return DynamicWidgetListAdapter(activity!!,
        MapperContext().apply {
          register(GuideDetailTopWidget::class.java)
          register(TextWidget::class.java)
          register(SpaceWidget::class.java)
          register(ButtonWidget::class.java)
          register(PicassoImageWidget::class.java)
          register(PicassoImageWidget2::class.java)
          register(NoDataWidget::class.java)
        })
  }


  companion object {

    /**
     * Argument key under which newInstance stores the guide id that syncUI reads back.
     */
    val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"


    /**
     * Puts the guide id into the arguments bundle, where syncUI reads it.
     */
    fun newInstance(guideId: Int): GuideInfosFragment {
      return GuideInfosFragment().apply {
        arguments = Bundle().apply {
          putInt(BUNDLE_GUIDE_ID, guideId)
        }
      }
    }

  }
}
