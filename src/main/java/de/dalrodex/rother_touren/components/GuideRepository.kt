/*
 * Serves guide data with the local database as the source of truth. Each loader builds a
 * NetworkBoundResource that reads from a DAO, decides whether to fetch, calls the S3 REST client
 * and writes the result back. The guide list is replaced as a whole and timestamped for
 * FetchStrategy. A single guide is fetched only when it is missing, and rich content is always
 * fetched again and replaced per guide. Downloaded guides pass through processDownloadedGuide to
 * fill derived fields before they are stored.
 */
package de.dalrodex.rother_touren.components

import android.arch.lifecycle.LiveData

import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.google.ApiResponse
import de.dalrodex.rother_touren.google.NetworkBoundResource
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.livedata.BillingPriceLiveData
import de.dalrodex.rother_touren.model.Guide
import de.dalrodex.rother_touren.model.GuideShorten
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.network.RestClientObject
import de.dalrodex.rother_touren.network.enums.GuideType
import de.dalrodex.rother_touren.utils.FetchStrategy

object GuideRepository {

    /**
     * The DAOs are taken from Application.DB when this object is first used, so the database must
     * exist by then.
     */
    private val guideDao = Application.DB.guideDao()
    private val richContentDao = Application.DB.richContentDao()

    fun loadGuides(): LiveData<Resource<List<GuideShorten>>> {
        return object : NetworkBoundResource<List<GuideShorten>, List<Guide>>() {

            override fun saveLastDownloadedTimestamp() {
                FetchStrategy.setLastSuccessDownload(FetchStrategy.ModelType.ALL_GUIDES)
            }

            override fun saveCallResult(item: List<Guide>) {
                // Delete then insert, so guides no longer in the response also vanish from the
                // local table.
                guideDao.deleteAll()
                guideDao.insert(*item.toTypedArray())
            }

            override fun shouldFetch(data: List<GuideShorten>?): Boolean {
                // Fetches when the cache is null or empty, or when FetchStrategy reports the list
                // as stale. An empty list therefore always triggers a download, whatever the
                // timestamp says.
                return data == null || data.isEmpty() || FetchStrategy.shouldFetch(FetchStrategy.ModelType.ALL_GUIDES)
            }

            override fun loadFromDb(): LiveData<List<GuideShorten>> {
                return guideDao.loadAllOrderedByName()
            }

            override fun createCall(): LiveData<ApiResponse<List<Guide>>> {
                return RestClientObject.CLIENT_AMAZON_S3.getGuides()
            }

            /**
             * Fills the derived fields on every downloaded guide; a null body is returned
             * unchanged.
             */
            override fun processResponse(response: ApiResponse<List<Guide>>): List<Guide>? {
                val body = response.body

                body?.let {
                    for (guide in body) {
                        processDownloadedGuide(guide)
                    }
                }

                return body
            }

        }.asLiveData()
    }

    fun loadGuide(guideId: Int): LiveData<Resource<Guide>> {
        return object : NetworkBoundResource<Guide, Guide>() {
            /**
             * Unlike the list, a single guide is processed at save time and inserted without
             * clearing the other guides.
             */
            override fun saveCallResult(item: Guide) {
                processDownloadedGuide(item)
                guideDao.insert(item)
            }

            override fun loadFromDb(): LiveData<Guide> {
                return guideDao.load(guideId)
            }

            override fun createCall(): LiveData<ApiResponse<Guide>> {
                return RestClientObject.CLIENT_AMAZON_S3.getGuide(guideId)
            }

            override fun shouldFetch(data: Guide?): Boolean {
                // A cached guide is never refreshed here; only a missing row leads to a download.
                return data == null
            }

        }.asLiveData()
    }

    fun loadGuideRichContent(guideId: Int, loadPrivateData: Boolean): LiveData<Resource<List<RichContent>>> {
        return object : NetworkBoundResource<List<RichContent>, List<RichContent>>() {
            override fun saveCallResult(item: List<RichContent>) {

                for (richContent in item) {
                    // Each item is tagged with the requested guide id so deleteAllForGuide and
                    // loadAllForGuide match it.
                    richContent.guideId = guideId
                    // Null text, image key and caption are stored as empty strings.
                    if (richContent.text == null) richContent.text = ""
                    if (richContent.imagekey == null) richContent.imagekey = ""
                    if (richContent.caption == null) richContent.caption = ""
                }

                // Replaces only this guide's rows; rich content of other guides stays as it is.
                richContentDao.deleteAllForGuide(guideId)
                richContentDao.insert(*item.toTypedArray())
            }

            override fun loadFromDb(): LiveData<List<RichContent>> {
                return richContentDao.loadAllForGuide(guideId)
            }

            override fun createCall(): LiveData<ApiResponse<List<RichContent>>> {
                // loadPrivateData only picks the endpoint; both responses are saved the same way,
                // overwriting the guide's cached content.
                return if (loadPrivateData) {
                    RestClientObject.CLIENT_AMAZON_S3.getGuideRichContentsWithPrivateData(guideId)
                } else {
                    RestClientObject.CLIENT_AMAZON_S3.getGuideRichContents(guideId)
                }
            }

            override fun shouldFetch(data: List<RichContent>?): Boolean {
                // rich content is always refreshed from the network
                return true
            }
        }.asLiveData()
    }

    private fun processDownloadedGuide(guide: Guide): Guide {
        // The type is derived from the tags and elementsNr from the number of element ids, so
        // three ids give 3. The same instance is changed and returned.
        guide.type = GuideType.getTypeFromTags(guide.tags)
        guide.elementsNr = guide.elementIds.size

        return guide
    }

    /**
     * Builds a new BillingPriceLiveData on each call; nothing is cached here.
     */
    fun loadPriceLivexData(sku: String): BillingPriceLiveData {
        return BillingPriceLiveData(sku)
    }

}
