/*
 * Shows a swipeable pager of photos handed over as a serialized list and opens it on the photo
 * whose id matches a selected id. newInstance packs both values into the arguments; loadData reads
 * the list back, and onCreateView uses the id to choose the first page. Each page's image is
 * loaded through GlideUtils with a listener. For the selected photo only, that listener starts the
 * postponed enter transition and fills in the caption once loading ends. The toolbar title tracks
 * the page as "position/count".
 */
package de.dalrodex.rother_touren.fragments

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView

import cz.jalmevel.util.StringUtils

import de.dalrodex.rother_touren.utils.GlideApp
import de.dalrodex.rother_touren.utils.GlideUtils

import java.io.Serializable

/**
 * Use the [PhotoPagerFragment.Companion.newInstance] factory method to
 * create an instance of this fragment.
 */
class PhotoPagerFragment : AbstractPhotoPagerFragment() {

    /**
     * Stays empty until loadData runs, so getPhotoCount and the title read 0 before then.
     */
    private var photos: MutableList<Photo> = ArrayList()

    /**
     * Serializable so a list of these can be stored whole in the fragment's argument Bundle; id is
     * what matches it to the selected id.
     */
    class Photo : Serializable {
        var id: Long? = null
        var title: String? = null
        var path: String? = null
        var url: String? = null

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        private const val PARAM_PHOTOS = "PARAM_PHOTOS"
        private const val PARAM_SELECTED_ID = "PARAM_SELECTED_ID"

        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @return A new instance of fragment PhotoPagerFragment.
         */
        fun newInstance(photos: ArrayList<Photo>, selectedPhotoId: Long): PhotoPagerFragment {
            val fragment = PhotoPagerFragment()
            val arguments = Bundle()
            arguments.putSerializable(PARAM_PHOTOS, photos)
            // Stored as a serializable Long and read back with getLong, which returns 0 when the
            // key is absent.
            arguments.putSerializable(PARAM_SELECTED_ID, selectedPhotoId)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun getPhotoCount(): Int {
        return photos.size
    }

    override fun loadData() {
        @Suppress("UNCHECKED_CAST")
        photos = arguments?.getSerializable(PARAM_PHOTOS) as MutableList<Photo>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val selectedId = arguments?.getLong(PARAM_SELECTED_ID) ?: 0L
        setTitle("1/${photos.size}")
        // Picks the first photo whose non-null id equals selectedId, e.g. ids [5, 7, 9] with
        // selected 7 open page 1; with no match the pager stays on its current item.
        for (index in photos.indices) {
            val photo = photos[index]
            if (null != photo.id && selectedId == photo.id) {
                viewPager.currentItem = index
                break
            }
        }
        return view
    }

    override fun onPageSelected(position: Int) {
        // Position is zero-based, so the third of five pages shows "3/5".
        setTitle("${position + 1}/${photos.size}")
    }

    override fun loadPhoto(photoView: PhotoView, txtCaption: TextView, position: Int, progressBar: ProgressBar) {
        val photo = photos[position]
        val selectedId = arguments?.getLong(PARAM_SELECTED_ID) ?: 0L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A per-photo name, so the matching view on the previous screen can be paired with
            // this page in a shared-element transition.
            photoView.transitionName = "photo_${photo.id}"
        }
        // Both callbacks do the same thing, so a failed load still starts the transition and shows
        // the caption instead of leaving the screen postponed.
        val cl = object : RequestListener<Drawable> {

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                if (photo.id == selectedId) {
                    transationPostDelay(txtCaption, StringUtils.nevl(photo.title))
                }
                progressBar.visibility = View.GONE
                // Returning false leaves the failure to Glide's normal handling of the target.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (photo.id == selectedId) {
                    transationPostDelay(txtCaption, StringUtils.nevl(photo.title))
                }
                progressBar.visibility = View.GONE
                // Returning false lets Glide place the drawable into the PhotoView as usual.
                return false
            }
        }
        // A missing url is passed as an empty string rather than null.
        GlideUtils.load(photo.url ?: "", photoView, g = GlideApp.with(this), listener = cl)
        if (photo.id != selectedId) {
            // Non-selected pages get their caption at once; the selected page gets it only through
            // the listener's delayed path.
            txtCaption.text = StringUtils.nevl(photo.title)
        }
    }

    /**
     * Releases the postponed enter transition, then posts the caption to this thread's looper 600
     * ms later, so the text shows after the transition has begun.
     */
    fun transationPostDelay(txt: TextView, photoTitle: String) {
        startPostponedEnterTransition()
        Handler().postDelayed({ txt.text = StringUtils.nevl(photoTitle) }, 600)
    }

}
