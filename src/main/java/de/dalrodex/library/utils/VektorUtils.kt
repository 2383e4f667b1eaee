/*
 * Loads a drawable resource, tints it with a colour resource and draws it onto a new ARGB_8888
 * bitmap at the drawable's intrinsic size.
 */
package de.dalrodex.library.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import de.dalrodex.library.getAppContext

object VektorUtils {
    /**
     * With SRC_IN, the drawable's alpha stays as its shape and the tint colour replaces its own
     * colours. A resource that fails to load throws NullPointerException.
     */
    fun getTintedBitmap(@DrawableRes imageRes: Int, @ColorRes tintRes: Int): Bitmap {
        val drawable = AppCompatResources.getDrawable(getAppContext(), imageRes)
        var wrapDrawable: Drawable? = null
        if (drawable != null) {
            wrapDrawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_IN)
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getAppContext(), tintRes))
            return getBitmapFromDrawable(wrapDrawable)
        } else {
            throw NullPointerException()
        }
    }

    fun getBitmapFromDrawable(drawable: Drawable): Bitmap {
        val bmp = Canvas()
        // Drawables without an intrinsic size report −1, and createBitmap throws for a width or
        // height that is not positive.
        val returnedBitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        bmp.setBitmap(returnedBitmap)

        // Bounds must be set before draw, or the drawable draws into an empty rectangle and the
        // bitmap stays transparent.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(bmp)
        return returnedBitmap
    }
}
