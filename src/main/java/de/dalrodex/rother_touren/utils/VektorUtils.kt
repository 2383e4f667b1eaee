/*
 * Turns a drawable resource into a Bitmap recoloured with a colour resource.
 */
package de.dalrodex.rother_touren.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.content.res.AppCompatResources
import de.dalrodex.rother_touren.getAppContext

object VektorUtils {
    fun getTintedBitmap(imageRes: Int, tintRes: Int): Bitmap? {
        val drawable = AppCompatResources.getDrawable(getAppContext(), imageRes)
        // Throws if the resource cannot be resolved to a drawable.
        val wrapped = DrawableCompat.wrap(drawable!!)
        // SRC_IN keeps the drawable's alpha shape and fills it with the tint colour.
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(getAppContext(), tintRes))
        return getBitmapFromDrawable(wrapped)
    }

    fun getBitmapFromDrawable(drawable: Drawable): Bitmap {
        // Drawables with no intrinsic size report -1, which createBitmap rejects.
        val bmp = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas()
        canvas.setBitmap(bmp)
        // draw renders into the drawable's bounds, so they must cover the whole bitmap first.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bmp
    }
}
