/*
 * Builds an image URL from the currently selected guide id and the image key.
 */
package de.dalrodex.rother_touren.network

import de.dalrodex.rother_touren.Application

object MediaStorage {
    fun getImageUrl(imageKey: String): String = "http://api.guidebooks.example/v1/"+ Application.globalViewModel.actualGuideId.value+"/$imageKey"
}
