/*
 * Builds dynamic text and image widgets for rich-content articles from HTML-like strings. Body
 * text, headers, images and list items each get their own font size or behaviour, while all share
 * 20dp side padding and 8dp top and bottom padding. Text widgets use black text; body and list
 * text also set a link colour. Highlight spans are rewritten into bold font-colour tags before
 * display.
 */
package de.dalrodex.library.utils

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import cz.jalmevel.BaseApp
import de.dalrodex.library.R
import de.dalrodex.library.fragments.PhotoPagerFragment
import de.dalrodex.library.network.MediaStorage
import de.dalrodex.library.utils.DisplayUtils.Companion.dpToPx
import de.dalrodex.library.widgets.dynamics.PicassoImageWidget2
import de.dalrodex.library.widgets.dynamics.TextWidget

object W {

    fun RichContentText(text: String): TextWidget {
        val context = BaseApp.getContext()
        // The ^-anchored Regex replacements must run before the plain ones. Without MULTILINE they
        // match only a span at the very start, which then gets no leading line break, while every
        // later span of that class gets "<br />" before it. Example: "<span
        // class=\"highlight_red\">A</span> x <span class=\"highlight_red\">B</span>" becomes
        // "<b><font color=…>A</font></b> x <br /><b><font color=…>B</font></b>". Every "</span>"
        // is closed as "</font></b>", whatever class opened it. Each "</strong>" is followed by a
        // break.
        val t = text
            .replace("</strong>", "</strong><br>")
            .replace(Regex("^<span class=\"highlight_green\">")) { "<b><font color=\"${context.getMyColor(R.color.highlight_green)}\">" }
            .replace("<span class=\"highlight_green\">", "<br /><b><font color=\"${context.getMyColor(R.color.highlight_green)}\">")
            .replace(Regex("^<span class=\"highlight_red\">")) { "<b><font color=\"${context.getMyColor(R.color.highlight_red)}\">" }
            .replace("<span class=\"highlight_red\">", "<br /><b><font color=\"${context.getMyColor(R.color.highlight_red)}\">")
            .replace(Regex("^<span class=\"highlight_blue\">")) { "<b><font color=\"${context.getMyColor(R.color.highlight_blue)}\">" }
            .replace("<span class=\"highlight_blue\">", "<br /><b><font color=\"${context.getMyColor(R.color.highlight_blue)}\">")
            .replace("</span>", "</font></b>")
            .replace("\n", "<br />")
        return TextWidget().apply {
            this.text = t
            this.gravity = Gravity.LEFT
            this.textSize = 16f
            this.textColorRes = R.color.black
            this.linkColor = R.color.blue
            this.typeface = Typeface.DEFAULT
            paddingRight = dpToPx(context, 20f).toInt()
            paddingLeft = dpToPx(context, 20f).toInt()
            paddingTop = dpToPx(context, 8f).toInt()
            paddingBottom = dpToPx(context, 8f).toInt()
        }
    }

    fun RichContentHeader(text: String, level: Int): TextWidget {
        val context = BaseApp.getContext()
        // Level 1 is 24sp; every other level, including 0 or negative, is 18sp.
        val textSize = when (level) {
            1 -> 24f
            else -> 18f
        }
        return TextWidget().apply {
            this.textSize = textSize
            this.typeface = Typeface.DEFAULT_BOLD
            this.text = text
            this.textColorRes = R.color.black
            this.paddingRight = dpToPx(context, 20f).toInt()
            this.paddingLeft = dpToPx(context, 20f).toInt()
            this.paddingTop = dpToPx(context, 8f).toInt()
            this.paddingBottom = dpToPx(context, 8f).toInt()
        }
    }

    fun RitchContentImage(imageKey: String, caption: String, nc: NavigationController?, position: Int, photos: ArrayList<PhotoPagerFragment.Photo>, activity: Activity, fragment: Fragment): PicassoImageWidget2 {
        val context = BaseApp.getContext()
        return PicassoImageWidget2().apply {
            this.url = MediaStorage.getImageUrl(imageKey)
            this.wrapContentHeight = true
            // A click opens the photo pager at this image's position in photos, passing the
            // clicked view; with a null controller the click does nothing.
            this.onClickListener = View.OnClickListener {
                nc?.navigateToPhotoPagerFragment(
                    photos,
                    position.toLong(),
                    it
                )
            }
            paddingRight = dpToPx(context, 20f).toInt()
            paddingLeft = dpToPx(context, 20f).toInt()
            paddingTop = dpToPx(context, 8f).toInt()
            paddingBottom = dpToPx(context, 8f).toInt()
            this.text = caption
            // Image loading is tied to the given fragment through GlideApp.with.
            this.glideApp = GlideApp.with(fragment)
        }
    }

    /**
     * Only the "</strong>" break is added here; highlight spans are not rewritten. The widget uses
     * 14sp text and shows a bullet.
     */
    fun RitchContentListItem(text: String): TextWidget {
        val context = BaseApp.getContext()
        val t = text
            .replace("</strong>", "</strong><br>")
        return TextWidget().apply {
            this.text = t
            this.gravity = Gravity.LEFT
            this.textSize = 14f
            this.textColorRes = R.color.black
            this.linkColor = R.color.blue
            this.typeface = Typeface.DEFAULT
            paddingRight = dpToPx(context, 20f).toInt()
            paddingLeft = dpToPx(context, 20f).toInt()
            paddingTop = dpToPx(context, 8f).toInt()
            paddingBottom = dpToPx(context, 8f).toInt()
            this.showBullet = true
        }
    }
}
