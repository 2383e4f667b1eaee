/*
 * Serves tours, one tour's details, its rich content and its geometry as LiveData of Resource.
 * Each loader hands NetworkBoundResource a DAO query, a fetch rule, a REST call and a save step,
 * and the save step writes into the same tables the DAO query reads. Downloaded tours pass through
 * processDownloadedTours before storage, which sets the guide id, the pictogram string, the
 * difficulty and the upload and custom flags from the tour's tags. Custom tours are read from the
 * database only.
 */
package de.dalrodex.rother_touren.components

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer

import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.database.PointDao
import de.dalrodex.rother_touren.database.RichContentDao
import de.dalrodex.rother_touren.database.TourDao
import de.dalrodex.rother_touren.google.ApiResponse
import de.dalrodex.rother_touren.google.NetworkBoundResource
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.model.Tour
import de.dalrodex.rother_touren.model.TourShorten
import de.dalrodex.rother_touren.network.RestClientObject
import de.dalrodex.rother_touren.network.enums.TourDifficulty
import de.dalrodex.rother_touren.utils.FetchStrategy

object TourRepository {

    /**
     * The DAOs are taken from Application.DB once, when this object is first used, so the database
     * must exist before any method here runs.
     */
    private val tourDao: TourDao = Application.DB.tourDao()
    private val pointDao: PointDao = Application.DB.pointDao()
    private val richContentDao: RichContentDao = Application.DB.richContentDao()

    fun loadTours(guideId: Int): LiveData<Resource<List<TourShorten>>> {

        return object : NetworkBoundResource<List<TourShorten>, List<Tour>>() {
            override fun saveCallResult(item: List<Tour>) {
                // Tours are normalized before the write, so stored rows already carry the guideId,
                // difficulty and pictograms derived from their tags.
                processDownloadedTours(item, guideId)

                // Deleting the guide's tours before inserting replaces the whole set, so tours
                // missing from the download are also removed locally.
                tourDao.deleteAllToursForGuide(guideId)
                tourDao.insert(*(item.toTypedArray()))
            }

            /**
             * The cached data is ignored here; only FetchStrategy decides for ALL_TOURS.
             */
            override fun shouldFetch(data: List<TourShorten>?): Boolean =
                    FetchStrategy.shouldFetch(FetchStrategy.ModelType.ALL_TOURS)

            override fun loadFromDb(): LiveData<List<TourShorten>> = tourDao.loadAll(guideId)

            override fun createCall(): LiveData<ApiResponse<List<Tour>>> =
                    RestClientObject.CLIENT_AMAZON_S3.getRoutes(guideId)
        }.asLiveData()
    }

    fun loadCustomTours(): LiveData<Resource<List<TourShorten>>> {
        val liveData = MediatorLiveData<Resource<List<TourShorten>>>()
        // There is no network step and no loading state: every emission of the custom query, an
        // empty list included, is wrapped as success.
        liveData.addSource(tourDao.loadCustom(), Observer { tours -> liveData.value = Resource.success(tours) })
        return liveData
    }

    fun loadTour(tourId: Int): LiveData<Resource<Tour>> {
        return object : NetworkBoundResource<Tour, Tour>() {
            /**
             * Set in shouldFetch from the cached tour and reused in saveCallResult; if no tour was
             * cached, the downloaded tour is saved with guideId 0.
             */
            private var guideId: Int = 0
            override fun saveCallResult(item: Tour) {
                processDownloadedTours(item, guideId)
                // Insert when no row has this id, otherwise update, so the guide's other tours
                // stay untouched, unlike in loadTours.
                if (tourDao.loadSync(item.id) == null) {
                    tourDao.insert(item)
                } else {
                    tourDao.update(item)
                }
            }

            override fun shouldFetch(data: Tour?): Boolean {
                guideId = data?.guideId ?: 0
                // Ids of zero or below and custom tours are never fetched; for example, tourId 5
                // with no cached row gives true, and with a cached custom tour gives false.
                return tourId > 0 && (data == null || !data.isCustom)
            }

            override fun loadFromDb(): LiveData<Tour> = tourDao.load(tourId)

            override fun createCall(): LiveData<ApiResponse<Tour>> =
                    RestClientObject.CLIENT_AMAZON_S3.getRoute(tourId)


        }.asLiveData()
    }

    fun loadTourRichContent(tourId: Int, loadPrivateData: Boolean): LiveData<Resource<List<RichContent>>> {
        //load richcontent
        return object : NetworkBoundResource<List<RichContent>, List<RichContent>>() {
            override fun saveCallResult(item: List<RichContent>) {
                for (i in item) {
                    // The downloaded items are tagged with this tourId so that loadAllForTour
                    // finds them, and null text, imagekey and caption become empty strings before
                    // insert.
                    i.tourId = tourId
                    if (i.text == null) i.text = ""
                    if (i.imagekey == null) i.imagekey = ""
                    if (i.caption == null) i.caption = ""
                }
                richContentDao.deleteAllForTour(tourId)
                richContentDao.insert(*(item.toTypedArray()))
            }

            override fun loadFromDb(): LiveData<List<RichContent>> = richContentDao.loadAllForTour(
                    tourId)

            override fun createCall(): LiveData<ApiResponse<List<RichContent>>> {
                // loadPrivateData only selects the endpoint; both results are saved the same way.
                return if (loadPrivateData) RestClientObject.CLIENT_AMAZON_S3.getRouteRichContentsWithPrivateData(
                        tourId)
                else
                    RestClientObject.CLIENT_AMAZON_S3.getRouteRichContents(tourId);
            }

            /**
             * Always fetches, so the stored rich content of the tour is replaced on every load
             * that reaches saveCallResult.
             */
            override fun shouldFetch(data: List<RichContent>?): Boolean = true
        }.asLiveData()
    }

    fun loadGeometry(tourId: Int): LiveData<Resource<List<Point>>> {
        return object : NetworkBoundResource<List<Point>, List<Point>>() {
            override fun saveCallResult(item: List<Point>) {
                for (i in item) {
                    // The points are tagged with this tourId so that pointDao.loadAll(tourId)
                    // returns them after the save.
                    i.tourId = tourId
                }
                pointDao.deleteAllPoitForTour(tourId)
                pointDao.insert(*(item.toTypedArray()))
            }

            /**
             * Points are only fetched for positive ids; otherwise only the stored points are
             * emitted.
             */
            override fun shouldFetch(data: List<Point>?): Boolean = tourId > 0

            override fun loadFromDb(): LiveData<List<Point>> = pointDao.loadAll(tourId)

            override fun createCall(): LiveData<ApiResponse<List<Point>>> =
                    RestClientObject.CLIENT_AMAZON_S3.getGeometry(tourId)
        }.asLiveData()
    }


    /**
     * Mutates each tour in place and returns the same list; the callers here ignore the result.
     */
    private fun processDownloadedTours(r: List<Tour>, guideId: Int): List<Tour> {
        for (tour in r) {
            processDownloadedTours(tour, guideId)
        }
        return r
    }

    private fun processDownloadedTours(r: Tour, guideId: Int): Tour {
        r.guideId = guideId
        r.pictograms = getThirdLine(r)
        r.difficulty = getDifficulty(r)
        // Downloaded tours are marked uploaded and not custom, so loadTour's shouldFetch will
        // fetch them again later.
        r.isUploaded = true
        r.isCustom = false
        return r
    }

    /**
     * The first match wins and matching is by substring: a tour tagged both black and red is
     * DIFFICULT, and one with neither is EASY.
     */
    private fun getDifficulty(r: Tour) = when {
        (r.tags.any { t -> t.contains("schwierigkeit_schwarz") }) -> TourDifficulty.DIFFICULT
        (r.tags.any { t -> t.contains("schwierigkeit_rot") }) -> TourDifficulty.MEDIUM
        else -> TourDifficulty.EASY
    }

    private fun getThirdLine(r: Tour): String {
        var s = ""
        for (i in 0 until r.tags.size) {
            // Splits each tag on "/" and checks only its second segment; for "x/einkehr" that
            // segment is "einkehr", so the cutlery glyph is appended, while a tag without "/" is
            // skipped.
            val subTags = r.tags[i].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (subTags.size > 1) {
                // Each matching tag appends its own glyph, so repeated tags repeat glyphs, in tag
                // order.
                if (subTags[1].contains("einkehr")) {
                    s += 0xf043.toChar() // cutlery
                }
                if (subTags[1].contains("publictransport")) {
                    s += 0xf038.toChar()  //metro
                }

                if (subTags[1].contains("kinderfreundlich")) {
                    s += 0xf037.toChar()
                }
            }
        }
        return s

    }

}
