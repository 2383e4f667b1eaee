/*
 * Base fragment that shows a swipeable pager of photos, where subclasses provide photoCount and
 * the loadPhoto step. loadData runs in onCreate, before any view exists. onCreateView inflates the
 * layout, then attaches the inner PhotoPagerAdapter and registers the fragment as page listener.
 * For each page the adapter calls instantiatePhoto, which inflates a page, attaches it to the
 * pager and hands its photo, caption and progress views to loadPhoto.
 */
package de.dalrodex.library.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import de.dalrodex.library.R

abstract class AbstractPhotoPagerFragment : BaseFragment(), ViewPager.OnPageChangeListener {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_photo_pager, container, false)
        val pagerAdapter = PhotoPagerAdapter()
        // The !! throws if the layout has no view with the pager id.
        viewPager = view.findViewById(R.id.pager)!!
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(this)
        return view
    }

    inner class PhotoPagerAdapter : PagerAdapter() {


        /**
         * Removes the page View that instantiateItem returned as this page's key object.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }


        override fun getCount(): Int {
            // Read from the subclass each time the ViewPager asks, so the page count follows
            // photoCount.
            return photoCount
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return instantiatePhoto(container, position)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Title is the zero-based position as text, e.g. "3" for the fourth page.
            return "" + position
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            // An identity check is enough because instantiateItem returns the page View itself as
            // the key.
            return arg0 === arg1
        }
    }

    protected fun instantiatePhoto(container: ViewGroup, position: Int): View {
        val photoView = layoutInflater.inflate(R.layout.activity_photo_page, null)

        val photo = photoView.findViewById<PhotoView>(R.id.photo_1)!!
        val txtCaption = photoView.findViewById<TextView>(R.id.txtCaption)!!;
        val photo1ProgressBar = photoView.findViewById<ProgressBar>(R.id.photo1ProgressBar)!!

        // The page must be in the container before it is returned, and it fills the pager in both
        // directions.
        container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

        loadPhoto(photo, txtCaption, position, photo1ProgressBar)
        return photoView
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }


    /**
     * Called once per instantiated page, after its view is attached, with that page's views and
     * its zero-based position.
     */
    protected abstract fun loadPhoto(photoView: PhotoView, txtCaption: TextView, position: Int, progressBar: ProgressBar);

    protected abstract val photoCount: Int
}
