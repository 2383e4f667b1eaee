/*
 * Loads remote images through Glide, either as a request with no view that reports only to a
 * listener, or into an ImageView with disk caching, a cross-fade and optional shared placeholder
 * and error drawables.
 */
package de.dalrodex.library.utils

import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import de.dalrodex.library.R
import de.dalrodex.library.appContext

object GlideUtils {

    /**
     * Resolved lazily on first use and then shared by all later loads.
     */
    private val placeholderDrawable by lazy { AppCompatResources.getDrawable(appContext, R.drawable.placeholder) }
    private val errorDrawable by lazy { AppCompatResources.getDrawable(appContext, R.drawable.placeholder_error) }

    /**
     * submit() has no view target, so the result reaches the caller only through the listener.
     */
    fun fetch(url: String, listener: RequestListener<Drawable>, glideApp: GlideRequests = GlideApp.with(appContext)) {
        glideApp.load(url).listener(listener).submit()
    }

    /**
     * Skipping the memory cache means repeated loads decode again from disk or network; a custom
     * listener replaces the default one that hides progressBar.
     */
    fun load(url: String, view: ImageView, progressBar: View? = null, glideApp: GlideRequests, withPlaceholder: Boolean = true, listener: RequestListener<Drawable> = defaultListener(progressBar), withError: Boolean = true) {
        glideApp.load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply { if(withPlaceholder) placeholder(placeholderDrawable) }
                .apply { if(withError) error(errorDrawable) }
                .listener(listener)
                .into(view)
    }

    /**
     * Both callbacks hide the progress view and return false, so Glide still sets the error
     * drawable or the loaded image on the target itself.
     */
    private fun defaultListener(progressBar: View?): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                progressBar?.visibility = View.GONE
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progressBar?.visibility = View.GONE
                return false
            }
        }
    }
}
