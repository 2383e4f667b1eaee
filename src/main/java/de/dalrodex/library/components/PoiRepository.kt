/*
 * Serves points of interest and their rich content as LiveData, each request building its own
 * NetworkBoundResource. Each resource reads cached rows from a DAO, decides whether to fetch,
 * calls the S3 REST client and writes the response back through the same DAO. Both DAOs come from
 * Application.DB when this object is first used, so the database must be ready by then.
 */
package de.dalrodex.library.components

import androidx.lifecycle.LiveData
import de.dalrodex.library.Application
import de.dalrodex.library.google.ApiResponse
import de.dalrodex.library.google.NetworkBoundResource
import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.PoiShorten
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.network.RestClientObject

object PoiRepository {
    private val poiDao = Application.DB.poiDao()
    private val richContentDao = Application.DB.richContentDao()

    /**
     * Lists the POIs cached for a tour. A fetch runs only for a positive tourId.
     */
    fun loadPois(tourId: Int): LiveData<Resource<List<PoiShorten>>> {
        return object : NetworkBoundResource<List<PoiShorten>, List<Poi>>() {
            override fun saveCallResult(item: List<Poi>) {
                // Fetched POIs are tagged with the requested tourId, so loadAll(tourId) finds them
                // after the save.
                item.forEach { poi ->
                    poi.tourId = tourId
                }
                // Deleting before inserting replaces the tour's whole set, so POIs missing from
                // the new response are not kept.
                poiDao.deleteByTourId(tourId)
                poiDao.insert(*item.toTypedArray())
            }

            override fun shouldFetch(data: List<PoiShorten>?): Boolean {
                // For a tourId of 0 or below no request is made and only cached rows are emitted.
                return tourId > 0
            }

            override fun loadFromDb(): LiveData<List<PoiShorten>> {
                return poiDao.loadAll(tourId)
            }

            override fun createCall(): LiveData<ApiResponse<List<Poi>>> {
                return RestClientObject.CLIENT_AMAZON_S3.getPois(tourId)
            }
        }.asLiveData()
    }

    fun loadPoi(routeId: Int, poiId: Long): LiveData<Resource<Poi>> {
        return object : NetworkBoundResource<Poi, Poi>() {
            override fun shouldFetch(data: Poi?): Boolean {
                // A fetch happens whenever the route id is positive, whether or not a POI is
                // cached. Otherwise only the database value is emitted.
                return routeId > 0
            }

            override fun loadFromDb(): LiveData<Poi> {
                return poiDao.load(poiId)
            }

            override fun createCall(): LiveData<ApiResponse<Poi>> {
                return RestClientObject.CLIENT_AMAZON_S3.getPoi(routeId, poiId)
            }

            override fun saveCallResult(item: Poi) {
                // the fetched POI is stored locally, tagged with the route id like loadPois does
                item.tourId = routeId
                // Only this one POI is written, and other POIs of the route are left as they are.
                poiDao.insert(item)
            }

        }.asLiveData()
    }

    fun loadPoiRichContent(routeId: Int, poiId: Long): LiveData<Resource<List<RichContent>>> {
        return object : NetworkBoundResource<List<RichContent>, List<RichContent>>() {
            override fun saveCallResult(item: List<RichContent>) {
                // Each item is tied to the requested poiId, and null text, imagekey, caption or
                // status becomes an empty string, so no stored row keeps null in those fields.
                item.forEach {
                    it.poiId = poiId

                    if (it.text == null) {
                        it.text = ""
                    }
                    if (it.imagekey == null) {
                        it.imagekey = ""
                    }
                    if (it.caption == null) {
                        it.caption = ""
                    }
                    if (it.status == null) {
                        it.status = ""
                    }
                }
                // The POI's old content is removed first, so the stored list matches the latest
                // response.
                richContentDao.deleteAllForPoi(poiId)
                richContentDao.insert(*item.toTypedArray())
            }

            override fun shouldFetch(data: List<RichContent>?): Boolean {
                // Always fetches, even when content is already cached.
                return true
            }

            override fun loadFromDb(): LiveData<List<RichContent>> {
                return richContentDao.loadAllForPoi(poiId)
            }

            override fun createCall(): LiveData<ApiResponse<List<RichContent>>> {
                return RestClientObject.CLIENT_AMAZON_S3.getPoiRichContents(routeId, poiId)
            }
        }.asLiveData()
    }

}
