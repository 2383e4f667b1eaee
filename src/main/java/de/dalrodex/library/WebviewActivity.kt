/*
 * A caller builds the launch Intent with intent(), which puts the URL and title in extras.
 * onCreate reads them back: it sets the title whenever the extra is present, and adds the URL-mode
 * web view fragment only on a first start.
 */
package de.dalrodex.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cz.jalmevel.WebViewFragment

/**
 * Shows a web page (help, info) under the given title.
 */
class WebviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_TITLE)?.let { setTitle(it) }
        // On a recreated activity the fragment manager restores the fragment, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            val fragment = WebViewFragment.newInstance(intent.getStringExtra(EXTRA_URL), WebViewFragment.CONTENT_TYPE_URL)
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        @JvmStatic
        fun intent(context: Context, url: String, title: String): Intent {
            return Intent(context, WebviewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
        }
    }
}
