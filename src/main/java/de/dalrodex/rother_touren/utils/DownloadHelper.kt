/*
 * Singleton download entry points; downloadTour only shows a short toast with the given id.
 */
package de.dalrodex.rother_touren.utils

import cz.jalmevel.util.Toasts

object DownloadHelper {

    fun downloadGuide(routeId: Int) {

    }

    fun downloadTour(tourId: Int) {
        Toasts.showShortToast("Will be downloading this tour with tourId = $tourId")
    }
}
