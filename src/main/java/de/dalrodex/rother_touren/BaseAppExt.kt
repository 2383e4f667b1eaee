/*
 * Sets up the application's shared Picasso instance during construction. It uses a
 * 100,000,000-byte in-memory LRU cache, OkHttp-backed downloads with a 1,000,000,000-byte disk
 * cache, and turns on cache indicators and logging.
 */
package de.dalrodex.rother_touren

import android.content.Context

import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import cz.jalmevel.BaseApp

class BaseAppExt(context: Context): BaseApp(context) {

    /**
     * Assigned once in init and kept public, so other code can reach the same downloader and disk
     * cache that Picasso uses.
     */
    val okHttp3Downloader: OkHttp3Downloader

    init {
        val picassoBuilder = Picasso.Builder(context)

        // Picasso's LruCache counts this limit in bytes of decoded bitmaps, so the memory cache is
        // capped at 100,000,000 bytes.
        val memoryCache = 100 * 1000 * 1000
        val maxSize: Long = 1000 * 1000 * 1000 // 1 Gb
        okHttp3Downloader = OkHttp3Downloader(context, maxSize)

        picasso = picassoBuilder
                .memoryCache(LruCache(memoryCache))
                .indicatorsEnabled(true)
                .loggingEnabled(true)
                .downloader(okHttp3Downloader)
                .build()
    }
}
