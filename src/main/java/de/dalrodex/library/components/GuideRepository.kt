/*
 * Serves guides and their rich content from the local database and refreshes them through the S3
 * REST client, using NetworkBoundResource. Each loader supplies the database query, the network
 * call, the rule for when to fetch and how a response is stored, and the base class turns these
 * into LiveData of Resource. Downloaded guides pass through processDownloadedGuide before they are
 * stored.
 */
package de.dalrodex.library.components

import androidx.lifecycle.LiveData

import de.dalrodex.library.Application
import de.dalrodex.library.google.ApiResponse
import de.dalrodex.library.google.NetworkBoundResource
import de.dalrodex.library.google.Resource
import de.dalrodex.library.livedata.BillingPriceLiveData
import de.dalrodex.library.model.Guide
import de.dalrodex.library.model.GuideShorten
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.network.RestClientObject
import de.dalrodex.library.network.enums.GuideType
import de.dalrodex.library.utils.FetchStrategy
import de.dalrodex.library.utils.FetchStrategy.ModelType

import unnamed.Constants

object GuideRepository {

    /**
     * Both DAOs are taken from Application.DB when the object is first accessed, so the database
     * must exist by then.
     */
    private val guideDao = (Application.DB).guideDao()
    private val richContentDao = (Application.DB).richContentDao()

    /**
     * Lists a group's guides by name. A blank group calls getGuides instead of the group endpoint,
     * and those rows are stored and queried under that blank group.
     */
    fun loadGuides(group: String): LiveData<Resource<List<GuideShorten>>> {

        return object : NetworkBoundResource<List<GuideShorten>, List<Guide>>() {

            override fun saveCallResult(item: List<Guide>) {
                // The group's rows are replaced wholesale, and each guide is tagged with the group
                // so that loadAllOrderedByName(group) finds it.
                guideDao.deleteAll(group)
                guideDao.insert(*item.map {
                    it.clientGroup = group
                    it
                }.toTypedArray())
            }

            override fun shouldFetch(data: List<GuideShorten>?): Boolean {
                // A fetch happens when the cache is null or empty, or when FetchStrategy asks for
                // one for this fetchType.
                return data == null || data.isEmpty() || FetchStrategy.shouldFetch(fetchType)
            }

            override fun processResponse(response: ApiResponse<List<Guide>>): List<Guide>? {
                // apply returns the body itself, which may be null, after each guide has been
                // modified in place.
                return response.body.apply {
                    this?.forEach { guide -> processDownloadedGuide(guide) }
                }
            }

            override fun loadFromDb(): LiveData<List<GuideShorten>> {
                return guideDao.loadAllOrderedByName(group)
            }

            override fun createCall(): LiveData<ApiResponse<List<Guide>>> {
               return if ( !group.isBlank() ) {
                    RestClientObject.CLIENT_AMAZON_S3.getGuidesForGroup(group)
                } else {
                    RestClientObject.CLIENT_AMAZON_S3.getGuides()
                }
            }

            override fun saveLastDownloadedTimestamp() {
                // Every group other than the anniversary one records its timestamp under
                // ALL_GUIDES, so the groups share one timestamp.
                FetchStrategy.setLastSuccessDownload(fetchType)
            }

            /**
             * For example, the group Constants.ANNIVERSARY_GUIDES_GROUP gives
             * ALL_ANNIVERSARY_GUIDES, while "" or any other group gives ALL_GUIDES.
             */
            val fetchType:ModelType = if (group == Constants.ANNIVERSARY_GUIDES_GROUP) ModelType.ALL_ANNIVERSARY_GUIDES else ModelType.ALL_GUIDES

        }.asLiveData()
    }

    /**
     * Loads one guide by id. The network is used only when no row exists, so a cached guide is not
     * refreshed here.
     */
    fun loadGuide(guideId: Int): LiveData<Resource<Guide>> {
        return object : NetworkBoundResource<Guide, Guide>() {

            override fun saveCallResult(item: Guide) {
                processDownloadedGuide(item)
                // processDownloadedGuide runs here because this loader has no processResponse
                // override.
                guideDao.insert(*arrayOf<Guide>(item))
            }

            override fun shouldFetch(data: Guide?): Boolean {
                return data == null
            }

            override fun loadFromDb(): LiveData<Guide> {
                return guideDao.load(guideId)
            }

            override fun createCall(): LiveData<ApiResponse<Guide>> {
                return RestClientObject.CLIENT_AMAZON_S3.getGuide(guideId)
            }

        }.asLiveData()
    }

    /**
     * Rich content is re-fetched on every load, and loadPrivateData picks the endpoint that
     * includes private data.
     */
    fun loadGuideRichContent(guideId: Int, loadPrivateData: Boolean): LiveData<Resource<List<RichContent>>> {
        return object : NetworkBoundResource<List<RichContent>, List<RichContent>>() {

            override fun saveCallResult(item: List<RichContent>) {
                // Each item is bound to this guide, and a null text, imagekey or caption becomes
                // "" before the insert.
                item.forEach{
                    it.guideId = guideId
                    if (it.text == null) it.text = ""
                    if (it.imagekey == null) it.imagekey = ""
                    if (it.caption == null) it.caption = ""
                }

                // Deleting before inserting removes this guide's entries that are missing from the
                // new response.
                richContentDao.deleteAllForGuide(guideId)
                richContentDao.insert(*item.toTypedArray())
            }

            override fun shouldFetch(data: List<RichContent>?): Boolean {
                return true
            }

            override fun loadFromDb(): LiveData<List<RichContent>> {
                return richContentDao.loadAllForGuide(guideId)
            }

            override fun createCall(): LiveData<ApiResponse<List<RichContent>>> {
                return if(loadPrivateData)
                    RestClientObject.CLIENT_AMAZON_S3.getGuideRichContentsWithPrivateData(guideId)
                else
                    RestClientObject.CLIENT_AMAZON_S3.getGuideRichContents(guideId)
            }

        }.asLiveData()
    }

    /**
     * Mutates and returns the same instance; for example, a guide with 3 elementIds gets
     * elementsNr 3.
     */
    internal fun processDownloadedGuide(guide: Guide): Guide {
        guide.type = GuideType.getTypeFromTags(guide.tags)
        guide.elementsNr = guide.elementIds.size
        return guide
    }

    /**
     * Each call returns a new BillingPriceLiveData; nothing is cached here.
     */
    fun loadPriceLivexData(sku:String): BillingPriceLiveData {
        return BillingPriceLiveData(sku)
    }



}
