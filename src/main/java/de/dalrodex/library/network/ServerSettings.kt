package de.dalrodex.library.network

import android.preference.PreferenceManager
import cz.jalmevel.BaseApp

/**
 * The servers' base URLs, as settings in the app's default preferences; without a stored value
 * each is the URL the app was made for.
 */
object ServerSettings {
    const val KEY_CONTENT_URL = "server_content_url"
    const val KEY_VOUCHER_URL = "server_voucher_url"
    const val KEY_TILE_URL = "server_tile_url"
    const val KEY_TILE_ZIP_URL = "server_tile_zip_url"

    @JvmStatic
    fun url(key: String, default: String): String =
            PreferenceManager.getDefaultSharedPreferences(BaseApp.getContext()).getString(key, null) ?: default
}
