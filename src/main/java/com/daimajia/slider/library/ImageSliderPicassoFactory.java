/*
 * Builds one shared Picasso instance on first request, using an OkHttp3-backed downloader, and
 * returns it on every later call. setPicasso replaces it, and a non-null replacement stops the
 * default from ever being built.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.util.Log;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class ImageSliderPicassoFactory {

    private static transient Picasso picasso = null;

    public static Picasso getPicasso(Context context) {
        // The check is not synchronized, so two threads arriving together can each build an
        // instance; the last assignment wins.
        if (picasso == null) {
            Picasso.Builder builder = new Picasso.Builder(context);
            Log.i("getPicasso()", "OkHttp3Downloader used");
            builder.downloader(new OkHttp3Downloader(context));
            picasso = builder.build();
        }
        return picasso;
    }

    public static void setPicasso(Picasso picasso) {
        ImageSliderPicassoFactory.picasso = picasso;
    }
}
