/*
 * Shows up to three photo thumbnails, each with its own progress bar, plus a "more" label when the
 * list holds more than three photos. map loads thumbnails through Glide into the first slots and
 * makes each one open a photo pager at its index. It then clears the unused slots, so a reused
 * holder shows no old images. The pager gets PhotoPagerFragment.Photo copies built from photos,
 * with ids equal to list positions. The glide requests passed in are used when given; otherwise
 * requests are made for the activity.
 */
package de.dalrodex.library.widgets.dynamics

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder
import de.dalrodex.library.BaseActivity
import de.dalrodex.library.R
import de.dalrodex.library.fragments.PhotoPagerFragment
import de.dalrodex.library.utils.GlideApp
import de.dalrodex.library.utils.GlideRequests
import de.dalrodex.library.utils.GlideUtils

class PhotosWidget(var activity: BaseActivity, val glide: GlideRequests? = null) : NoIdDynamicWidget<PhotosWidget.ListItemHolder>() {

    override fun getViewLayoutId(): Int {
        return R.layout.widget_product_photos
    }

    /**
     * Read when map runs, so reassigning it changes the views only on the next map call.
     */
    var photos = listOf<Photo>()

    override fun map(context: Context?, mapperContext: MapperContext?, holder: ListItemHolder) {
        super.map(context, mapperContext, holder)
        val photoContainers: List<ImageView> = listOf(holder.img_photo1, holder.img_photo2, holder.img_photo3)
        val progressBarContainers: List<ProgressBar> = listOf(holder.progressBar1, holder.progressBar2, holder.progressBar3)

        // Converted list used by the "more" label. Each id is the list index and each path is
        // empty.
        val photosPictures: ArrayList<PhotoPagerFragment.Photo> = ArrayList()
        photos.forEachIndexed { index, photo ->
            val p = PhotoPagerFragment.Photo()
            p.id = index.toLong()
            p.url = photo.url
            p.path = ""
            p.title = photo.text
            photosPictures.add(p)
        }
        // Loop is 1-based over at most three slots; with 0 photos it never runs. Slots beyond
        // photos.size are cleared after the loop.
        for (i in 1..Math.min(3, photos.size)) {
            progressBarContainers[i - 1].visibility = View.VISIBLE
            // The progress bar is made visible before the load starts and is handed to GlideUtils
            // together with the target view.
            GlideUtils.load(photos[i - 1].thumbnailUrl, photoContainers[i - 1], progressBarContainers[i - 1],
                    glide ?: GlideApp.with(activity))

            // register onclick listener for every photo to be able to open picture as lightbox
            photoContainers[i - 1].setOnClickListener {
                // open picture in detail view
                val photos: ArrayList<PhotoPagerFragment.Photo> = ArrayList()
                // The list is rebuilt from this.photos at tap time, because the local name photos
                // hides the property. The pager opens at i - 1; for example, tapping the second
                // thumbnail passes 1.
                this.photos.forEachIndexed { index, photo ->
                    val p = PhotoPagerFragment.Photo()
                    p.id = index.toLong()
                    p.url = photo.url
                    p.path = ""
                    p.title = photo.text
                    photos.add(p)
                }
                activity.navigationController.navigateToPhotoPagerFragment(photos, i - 1L, photoContainers[i - 1])
            }
        }

        // Resets the slots from photos.size up to index 2. With 1 photo, indices 1 and 2 lose
        // their image, Glide request and listener, and their progress bars become INVISIBLE.
        for (i in Math.min(3, photos.size) until 3) {
            (glide ?: GlideApp.with(activity)).clear(photoContainers[i])
            photoContainers[i].setImageDrawable(null)
            photoContainers[i].setOnClickListener(null)
            progressBarContainers[i].visibility = View.INVISIBLE
        }

        // if there are more than 3 pictures display "and more text" which opens full screen picture browser
        if (photos.size > 3) {
            // With 5 photos the label appears and opens the pager at position 0 with all five,
            // including the two that have no thumbnail slot.
            holder.img_more.visibility = View.VISIBLE
            holder.img_more.setOnClickListener {
                activity.navigationController.navigateToPhotoPagerFragment(photosPictures, 0L, holder.img_more)
            }
        } else {
            holder.img_more.visibility = View.GONE
        }

    }

    /**
     * Every lookup is asserted with !!, so the layout must contain all seven ids.
     */
    override fun createViewHolder(view: View?): ListItemHolder {
        val holder = ListItemHolder()
        holder.img_photo1 = view!!.findViewById(R.id.photo1)!!
        holder.img_photo2 = view.findViewById(R.id.photo2)!!
        holder.img_photo3 = view.findViewById(R.id.photo3)!!
        holder.progressBar1 = view.findViewById(R.id.photo1ProgressBar)!!
        holder.progressBar2 = view.findViewById(R.id.photo2ProgressBar)!!
        holder.progressBar3 = view.findViewById(R.id.photo3ProgressBar)!!
        holder.img_more = view.findViewById(R.id.txtMorePhotos)!!
        return holder
    }

    class ListItemHolder : ViewHolder() {
        lateinit var img_more: TextView
        lateinit var img_photo1: ImageView
        lateinit var img_photo2: ImageView
        lateinit var img_photo3: ImageView

        lateinit var progressBar1: ProgressBar
        lateinit var progressBar2: ProgressBar
        lateinit var progressBar3: ProgressBar
    }

    /**
     * thumbnailUrl fills a small slot through Glide, while url and text become the pager entry's
     * url and title.
     */
    class Photo {
        var thumbnailUrl: String = ""
        var url: String = ""
        var text: String = ""
    }

}
