/*
 * Shows up to three photo thumbnails and a "more" label in a recycled holder, and opens a photo
 * pager when one is tapped. Each map call fills the first min(3, photos.size) slots with
 * GlideUtils.load and clears the rest. It shows the more label only when there are more than three
 * photos. Each tap converts the whole photo list to PhotoPagerFragment.Photo entries and passes a
 * start index and the tapped view to the activity's navigationController. createViewHolder must
 * fill the lateinit holder fields before map runs.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.rother_touren.BaseActivity
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.fragments.PhotoPagerFragment
import de.dalrodex.rother_touren.utils.GlideApp
import de.dalrodex.rother_touren.utils.GlideRequests
import de.dalrodex.rother_touren.utils.GlideUtils

class PhotosWidget(var activity: BaseActivity,
                   val glide: GlideRequests? = null) : NoIdDynamicWidget<PhotosWidget.ListItemHolder>() {

    /**
     * Thumbnail listeners read this property when tapped, so reassigning it after map changes what
     * those taps send to the pager.
     */
    var photos: List<Photo> = emptyList()
    override fun map(context: Context?, mapperContext: MapperContext?, holder: ListItemHolder) {
        super.map(context, mapperContext, holder)

        // Position k in both lists is the slot for photo k.
        val photoViews = listOf(holder.img_photo1, holder.img_photo2, holder.img_photo3)
        val progressBars =  listOf(holder.progressBar1, holder.progressBar2, holder.progressBar3)

        // Pager ids are list positions 0..n-1. This list is built once per bind and used only by
        // the more label.
        val photos2 = photos.mapIndexed { index, photo -> PhotoPagerFragment.Photo().apply {
            id = index.toLong()
            url = photo.url
            path = ""
            title = photo.text
        }}

        // Indexes here are 1-based, so every list access subtracts one; with zero photos the range
        // 1..0 is empty and no slot is filled. Slots beyond photos.size are cleared after the loop.
        for (i in 1..Math.min(3, photos.size)) {
            progressBars[i - 1].visibility = View.VISIBLE
            GlideUtils.load(photos[i - 1].thumbnailUrl,
                    photoViews[i - 1],
                    progressBars[i - 1],
                    glide ?: GlideApp.with(activity))
            photoViews[i - 1].setOnClickListener(object: View.OnClickListener {
                // Copies the 1-based i. The second thumbnail gives i=2, start index 1 and shared
                // view photoViews[1].
                val currentPosition = i
                override fun onClick(v: View) {
                    val photoFragments = photos.mapIndexed { index, photo ->
                        PhotoPagerFragment.Photo().apply {
                            id = index.toLong()
                            url = photo.url
                            path = ""
                            title = photo.text
                        }
                    }
                    activity.navigationController.navigateToPhotoPagerFragment(
                            photoFragments, currentPosition.toLong() - 1, photoViews[currentPosition - 1])
                }
            })


        }
        // One photo clears slots two and three (i = 1, 2). Three or more photos give the empty
        // range 3 until 3. Clearing the request keeps an earlier load from landing in a recycled
        // slot.
        for (i in Math.min(3, photos.size) until 3) {
            (glide ?: GlideApp.with(activity)).clear(photoViews[i])
            photoViews[i].setImageDrawable(null)
            progressBars[i].visibility = View.GONE
            // Without this, an emptied slot would still open the pager from a previous binding.
            photoViews[i].setOnClickListener(null)
        }
        // Needs at least four photos. The pager then starts at index 0, using the label as the
        // shared view.
        if (photos.size > 3) {
            holder.img_more.visibility = View.VISIBLE
            holder.img_more.setOnClickListener { activity.navigationController.navigateToPhotoPagerFragment(
                    photos2, 0L, holder.img_more) }
        } else {
            holder.img_more.visibility = View.GONE
        }
    }

    /**
     * Throws if view is null. All seven ids must exist in widget_product_photos.
     */
    override fun createViewHolder(view: View?): ListItemHolder = view!!.run {
        ListItemHolder().also {
            it.img_photo1 = findViewById(R.id.photo1)
            it.img_photo2 = findViewById(R.id.photo2)
            it.img_photo3 = findViewById(R.id.photo3)
            it.progressBar1 = findViewById(R.id.photo1ProgressBar)
            it.progressBar2 = findViewById(R.id.photo2ProgressBar)
            it.progressBar3 = findViewById(R.id.photo3ProgressBar)
            it.img_more = findViewById(R.id.txtMorePhotos)
        }
    }


    public override fun getViewLayoutId(): Int = R.layout.widget_product_photos

    /**
     * url is passed to the pager, thumbnailUrl fills the slot, and text becomes the pager title.
     */
    class Photo {
        var url: String = ""
        var thumbnailUrl = ""
        var text = ""
    }

    class ListItemHolder : ViewHolder() {
        lateinit var img_photo1: ImageView
        lateinit var img_photo2: ImageView
        lateinit var img_photo3: ImageView
        lateinit var progressBar1: ProgressBar
        lateinit var progressBar2: ProgressBar
        lateinit var progressBar3: ProgressBar
        lateinit var img_more: TextView
    }
}
