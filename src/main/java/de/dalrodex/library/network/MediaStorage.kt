/*
 * Builds an image URL from the content base URL, current guide id and key.
 */
package de.dalrodex.library.network

import de.dalrodex.library.Application

object MediaStorage {

    fun getImageUrl(imageKey: String) : String {
        return RestClientObject.API_BASE_DATA_URL + Application.globalViewModel.actualGuideId.value + "/" +imageKey
    }


}
