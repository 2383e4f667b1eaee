/*
 * Loads points of interest and their rich content through NetworkBoundResource. Each method
 * returns LiveData fed from the Room DAOs and, when shouldFetch allows, refreshed from the S3 REST
 * client, with the response written back to the database. Fetched rows are tagged with the tour,
 * route or poi id they were requested for, so the DAO queries keyed on those ids find them again.
 */
package de.dalrodex.rother_touren.components

import android.arch.lifecycle.LiveData
import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.google.ApiResponse
import de.dalrodex.rother_touren.google.NetworkBoundResource
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.model.Poi
import de.dalrodex.rother_touren.model.PoiShorten
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.network.RestClientObject

object PoiRepository {

    private val poiDao = Application.DB.poiDao()
    private val richContentDao = Application.DB.richContentDao()

    fun loadPois(tourId: Int): LiveData<Resource<List<PoiShorten>?>> {
        return object : NetworkBoundResource<List<PoiShorten>, List<Poi>>() {

            override fun saveCallResult(item: List<Poi>) {
                for (poi in item) {
                    // Tagging each poi with tourId lets loadAll(tourId) find it after saving.
                    poi.tourId = tourId
                }
                // Deleting first replaces the tour's whole set, so pois missing from the new
                // response do not linger in the cache.
                poiDao.deleteByTourId(tourId)
                poiDao.insert(*item.toTypedArray())
            }

            /**
             * A tourId of 0 or below never reaches the network; for example, loadPois(0) only
             * returns what loadAll(0) has stored.
             */
            override fun shouldFetch(data: List<PoiShorten>?): Boolean = tourId > 0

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

            /**
             * Fetches whenever the route id is positive, whether or not a poi is cached.
             */
            override fun shouldFetch(data: Poi?): Boolean {
                return routeId > 0
            }

            override fun loadFromDb(): LiveData<Poi> {
                return poiDao.load(poiId)
            }

            override fun createCall(): LiveData<ApiResponse<Poi>> {
                return RestClientObject.CLIENT_AMAZON_S3.getPoi(routeId, poiId)
            }

            /**
             * Stores the fetched poi, tagged with the route id like loadPois does.
             */
            override fun saveCallResult(item: Poi) {
                item.tourId = routeId
                poiDao.insert(item)
            }

        }.asLiveData()
    }

    fun loadPoiRichContent(routeId: Int, poiId: Long): LiveData<Resource<List<RichContent>>> {
        return object : NetworkBoundResource<List<RichContent>, List<RichContent>>() {

            override fun saveCallResult(item: List<RichContent>) {
                for (richContent in item) {
                    richContent.poiId = poiId
                    // Null text, imagekey, caption or status become empty strings, so stored rows
                    // never hold null in these four fields.
                    if (richContent.text == null) {
                        richContent.text = ""
                    }
                    if (richContent.imagekey == null) {
                        richContent.imagekey = ""
                    }
                    if (richContent.caption == null) {
                        richContent.caption = ""
                    }
                    if (richContent.status == null) {
                        richContent.status = ""
                    }
                }
                // Old content for this poi is removed before the insert, so the stored list
                // mirrors the latest response.
                richContentDao.deleteAllForPoi(poiId)
                richContentDao.insert(*item.toTypedArray())
            }

            /**
             * Always refetches, whatever the cached content or routeId, unlike loadPoi and
             * loadPois.
             */
            override fun shouldFetch(data: List<RichContent>?): Boolean = true

            override fun loadFromDb(): LiveData<List<RichContent>> {
                return richContentDao.loadAllForPoi(poiId)
            }

            override fun createCall(): LiveData<ApiResponse<List<RichContent>>> {
                return RestClientObject.CLIENT_AMAZON_S3.getPoiRichContents(routeId, poiId)
            }

        }.asLiveData()
    }
}
