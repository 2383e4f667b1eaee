package de.dalrodex.rother_touren.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat

import java.util.Locale

class Intents {

    companion object {

        /**
         * Try and launch the turn-by-turn dialogue in Google Maps.
         *
         * @param dstLatitude    the latitude of the destination
         * @param dstLongitude   the longitude of the destination
         * @param dstDescription label of the destination
         * @return true if turn-by-turn navigation could be started, otherwise false
         */
        @JvmStatic
        fun navigateFromHeretoB(ctx: Context, dstLatitude: Double, dstLongitude: Double, dstDescription: String): Boolean {
            // Locale.ENGLISH keeps '.' as the decimal separator; e.g. 47.5 stays "47.5", not
            // "47,5" in a German locale.
            val dstLocationUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", dstLatitude, dstLongitude, dstDescription)

            return try {
                var intent = Intent(Intent.ACTION_VIEW, Uri.parse(dstLocationUri))
                // First attempt targets the Maps app directly so no app chooser appears.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
                ContextCompat.startActivity(ctx, intent, null)
                true
            } catch (ex: ActivityNotFoundException) {
                // Fallback without a class name lets any app that handles the URL open it, such as
                // a browser.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(dstLocationUri))
                    ContextCompat.startActivity(ctx, intent, null)
                    true
                } catch (innerEx: ActivityNotFoundException) {
                    // False only when neither the Maps app nor any other handler could take the
                    // intent.
                    false
                }

            }

        }

    }
}
