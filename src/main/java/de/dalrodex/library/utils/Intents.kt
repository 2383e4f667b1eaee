/*
 * Builds a maps directions URL from the destination coordinates and label, and opens it first in
 * the Google Maps activity, then in any app that can view it. Returns false only when neither
 * start succeeds.
 */
package de.dalrodex.library.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat

import java.util.Locale

class Intents {

    companion object {
        @JvmStatic
        fun navigateFromHeretoB(ctx: Context, dstLatitude:Double, dstLongitude:Double, dstDescription: String): Boolean {
            val ttsQueryFormat = "http://maps.google.com/maps?daddr=%f,%f (%s)"

            // Locale.ENGLISH keeps a decimal point whatever the device locale, so a latitude of
            // 52.5 becomes "52.500000" rather than "52,500000"; %f always writes six decimals.
            val ttsQuery = String.format(Locale.ENGLISH, ttsQueryFormat, dstLatitude, dstLongitude, dstDescription)

            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(ttsQuery))

            // Try to invoke the intent- try to open google maps
            try {
                // Pinning the class name sends the intent straight to the Maps activity, and the
                // call throws if that app is not installed.
                intent.setClassName(
                    "com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity"
                )
                ContextCompat.startActivity(ctx, intent, null)
            } catch (ex: ActivityNotFoundException) {
                // if there is no google maps, let any other app handle the query

                intent = Intent(Intent.ACTION_VIEW, Uri.parse(ttsQuery))

                // The intent is rebuilt without a class name, so the system resolves any app that
                // handles the URL.
                try {
                    ContextCompat.startActivity(ctx, intent, null)
                } catch (ex: ActivityNotFoundException) {
                    // Reached only when no installed app can view the URL.
                    return false
                }
            }

            return true
        }
    }
}
