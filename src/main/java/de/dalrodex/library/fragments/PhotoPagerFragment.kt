/*
 * Pages through photos handed over as a serialized list, opening on the photo with the given id
 * and titling each page "position/total". Glide loads each image; only the selected photo's page
 * starts the postponed enter transition and sets its caption after a delay, while other pages set
 * their caption at once. Photo is the serializable item in the arguments, and newInstance builds
 * the fragment with both arguments set.
 */
package de.dalrodex.library.fragments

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
import de.dalrodex.library.utils.GlideApp
import de.dalrodex.library.utils.GlideUtils
import java.io.Serializable
import java.util.ArrayList

class PhotoPagerFragment : AbstractPhotoPagerFragment() {

    override val photoCount: Int
        get() {
            return photos.count()
        }
    /**
     * Filled by loadData from the arguments; until then it is empty and photoCount is 0.
     */
    private var photos: List<Photo> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Without arguments this is 0, which matches no photo unless one has id 0.
        val photoId = arguments?.getLong(PARAM_SELECTED_ID) ?: 0L
        setTitle("1/${photos.size}")
        // open the pager on the selected photo
        for (i in photos.indices) {
            val id = photos[i].id
            if (id != null && photoId == id) {
                // With no match the pager keeps its first page, which fits the 1/N title.
                viewPager.currentItem = i
                break
            }
        }
        return view
    }

    override fun loadData() {
        // Unchecked cast: arguments must hold a List<Photo> under PARAM_PHOTOS; missing arguments
        // make the non-null cast throw.
        photos = arguments?.getSerializable(PARAM_PHOTOS) as List<Photo>
    }

    override fun onPageSelected(position: Int) {
        // Positions start at 0, so position 2 of 5 photos shows 3/5.
        setTitle("${position + 1}/${photos.size}")
    }

    override fun loadPhoto(photoView: PhotoView, txtCaption: TextView, position: Int, progressBar: ProgressBar) {
        val photo = photos[position]
        val photoId = arguments?.getLong(PARAM_SELECTED_ID) ?: 0L
        //required for Android lollipop transtion
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The name carries the photo id, e.g. photo_42, so every page has a distinct
            // shared-element name.
            photoView.transitionName = "photo_${photo.id}"
        }

        val listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // The selected page resumes the postponed transition on failure as well as
                // success, so a broken image does not hold the transition back.
                if (photo.id != null && photo.id == photoId) {
                    transationPostDelay(txtCaption, StringUtils.nevl(photo.title))
                }
                progressBar.visibility = View.GONE
                // False lets Glide continue its normal handling on the target.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (photo.id != null && photo.id == photoId) {
                    transationPostDelay(txtCaption, StringUtils.nevl(photo.title))
                }
                progressBar.visibility = View.GONE
                return false
            }

        }
        //glide load
        GlideUtils.load(photo.url ?: "", photoView, null, GlideApp.with(this), false, listener)
        //set title or wait for delayed transition
        if (photo.id == null || photo.id != photoId) {
            txtCaption.text = StringUtils.nevl(photo.title)
        }
    }

    /**
     * Starts the postponed enter transition now and sets the caption 600 ms later.
     */
    fun transationPostDelay(txt: TextView, photoTitle: String) {
        startPostponedEnterTransition()
        Handler().postDelayed({
            txt.text = StringUtils.nevl(photoTitle)
        }, 600)
    }

    /**
     * All fields are nullable; a photo with a null id never counts as the selected one.
     */
    class Photo : Serializable {
        var id: Long? = null
        var path: String? = null
        var url: String? = null
        var title: String? = null

        companion object {
            private const val serialVersionUID = 1L
        }
    }


    companion object {
        private const val PARAM_PHOTOS = "PARAM_PHOTOS"
        private const val PARAM_SELECTED_ID = "PARAM_SELECTED_ID"

        fun newInstance(photos: ArrayList<Photo>, selectedPhotoId: Long): PhotoPagerFragment {
            val f = PhotoPagerFragment()
            val args = Bundle()
            args.putSerializable(PARAM_PHOTOS, photos)
            // The id is stored as a serializable and read back with getLong.
            args.putSerializable(PARAM_SELECTED_ID, selectedPhotoId)
            f.arguments = args
            return f
        }
    }
}
