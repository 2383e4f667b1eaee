package de.dalrodex.library

import android.content.Context

import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import cz.jalmevel.BaseApp

/**
 * Sets up the inherited picasso instance. It uses a disk cache of 1000×1000×1000 bytes, about 1
 * GB, through OkHttp, and a memory cache of 1000×100×1000 bytes, about 100 MB. It also turns on
 * debug indicators and logging.
 */
class BaseAppExt constructor(context: Context): BaseApp(context) {
    val okHttp3Downloader=OkHttp3Downloader(context,1000L*1000*1000)

    init {
        val builder=Picasso.Builder(context)

        picasso=builder.memoryCache(LruCache(1000*100*1000))
                .indicatorsEnabled(true)
                .loggingEnabled(true)
                .downloader(okHttp3Downloader)
                .build()
    }
}
