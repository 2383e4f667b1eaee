/*
 * Serves guide tour lists, single tours, rich content and route geometry as LiveData of Resource,
 * mostly through NetworkBoundResource. In that pattern, loadFromDb reads a Room DAO, shouldFetch
 * decides whether to call the REST client, and saveCallResult writes the response into the
 * database. Tours are passed through processDownloadedTours before storage, which sets the guide
 * id, a pictogram string, a difficulty and two flags derived from slash-separated tag paths.
 * Custom tours are read from the database only, and public helpers extract avalanche and
 * exposition values from tags.
 */
package de.dalrodex.library.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import de.dalrodex.library.Application
import de.dalrodex.library.database.PointDao
import de.dalrodex.library.database.RichContentDao
import de.dalrodex.library.database.TourDao
import de.dalrodex.library.google.ApiResponse
import de.dalrodex.library.google.NetworkBoundResource
import de.dalrodex.library.google.Resource
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.model.Tour
import de.dalrodex.library.model.TourShorten
import de.dalrodex.library.network.RestClientObject
import de.dalrodex.library.network.enums.TourDifficulty
import de.dalrodex.library.utils.FetchStrategy

object TourRepository {

    /**
     * The DAOs are fetched from Application.DB once, when the object is first initialized, so the
     * database must exist before TourRepository is first touched.
     */
    private val tourDao: TourDao = Application.DB.tourDao()
    private val pointDao: PointDao = Application.DB.pointDao()
    private val richContentDao: RichContentDao = Application.DB.richContentDao()

    fun loadTours(guideId: Int): LiveData<Resource<List<TourShorten>>> {
        return object : NetworkBoundResource<List<TourShorten>, List<Tour>>() {
            override fun saveCallResult(item: List<Tour>) {
                // Tours are stamped with the guide id and derived fields before storage, and the
                // guide's old rows are deleted first so tours missing from the response disappear.
                processDownloadedTours(item, guideId)
                tourDao.deleteAllToursForGuide(guideId)
                tourDao.insert(*item.toTypedArray())
            }

            override fun shouldFetch(data: List<TourShorten>?): Boolean {
                // The cached data is ignored here; FetchStrategy alone decides whether the tour
                // list is fetched.
                return FetchStrategy.shouldFetch(FetchStrategy.ModelType.ALL_TOURS)
            }

            override fun loadFromDb(): LiveData<List<TourShorten>> {
                return tourDao.loadAll(guideId)
            }

            override fun createCall(): LiveData<ApiResponse<List<Tour>>> {
               return RestClientObject.CLIENT_AMAZON_S3.getRoutes(guideId)
            }
        }.asLiveData()
    }

    fun loadCustomTours(): LiveData<Resource<List<TourShorten>>> {
        val observableResource = MediatorLiveData<Resource<List<TourShorten>>>()

        // Custom tours never reach the network, and each database emission is wrapped as success,
        // so this LiveData has no loading or error state.
        observableResource.addSource(tourDao.loadCustom(), object : Observer<List<TourShorten>> {
            override fun onChanged(list: List<TourShorten>) {
                observableResource.setValue(Resource.success(list))
            }
        })

        return observableResource
    }



    fun loadTour(tourId: Int): LiveData<Resource<Tour>> {
        return object : NetworkBoundResource<Tour, Tour>() {
            /**
             * Captured in shouldFetch from the cached tour and reused in saveCallResult so a
             * refreshed tour keeps its guide; this relies on shouldFetch running first, and the
             * value is 0 when no row is cached.
             */
            var guideId: Int = 0
            override fun saveCallResult(item: Tour) {
                processDownloadedTours(item, guideId)
                // Upsert by id, so an existing row is updated rather than inserted twice.
                if (tourDao.loadSync(item.id) == null) {
                    tourDao.insert(item)
                } else {
                    tourDao.update(item)
                }
            }

            override fun shouldFetch(data: Tour?): Boolean {
                guideId = data?.guideId?:0
                // Non-positive ids and custom tours are never fetched, e.g. tourId 5 with a cached
                // custom tour gives false and only the database copy is served.
                return tourId > 0 && (data == null || !data.isCustom)
            }

            override fun loadFromDb(): LiveData<Tour> {
                return tourDao.load(tourId)
            }

            override fun createCall(): LiveData<ApiResponse<Tour>> {
                return RestClientObject.CLIENT_AMAZON_S3.getRoute(tourId)
            }
        }.asLiveData()
    }

    fun loadTourRichContent(tourId: Int, loadPrivateData: Boolean): LiveData<Resource<List<RichContent>>> {
        return object : NetworkBoundResource<List<RichContent>, List<RichContent>>() {
            override fun saveCallResult(item: List<RichContent>) {

                // Each item gets the tour id so loadAllForTour finds it, and null text fields
                // become empty strings before insert.
                for (richContent in item) {
                    richContent.tourId = tourId
                    if (richContent.text == null) {
                        richContent.text = ""
                    }
                    if (richContent.imagekey == null) {
                        richContent.imagekey = ""
                    }
                    if (richContent.caption == null) {
                        richContent.caption = ""
                    }
                }

                richContentDao.deleteAllForTour(tourId)
                richContentDao.insert(*item.toTypedArray())
            }

            override fun loadFromDb(): LiveData<List<RichContent>> {
                return richContentDao.loadAllForTour(tourId)
            }

            override fun createCall(): LiveData<ApiResponse<List<RichContent>>> {
               // loadPrivateData only selects which endpoint is called; storage is the same either
               // way.
               return if (loadPrivateData) {
                    RestClientObject.CLIENT_AMAZON_S3.getRouteRichContentsWithPrivateData(tourId)
                } else {
                    RestClientObject.CLIENT_AMAZON_S3.getRouteRichContents(tourId)
                }
            }

            override fun shouldFetch(data: List<RichContent>?): Boolean {
                // Rich content is refetched on every load, whatever is cached.
                return true
            }
        }.asLiveData()
    }


    fun loadGeometry(tourId: Int): LiveData<Resource<List<Point>>> {
        return object : NetworkBoundResource<List<Point>, List<Point>>() {
            override fun saveCallResult(item: List<Point>) {

                for (point in item) {
                    // Points are tied to the tour before the old geometry is replaced, so
                    // loadAll(tourId) returns the new set.
                    point.tourId = tourId
                }

                pointDao.deleteAllPoitForTour(tourId)
                pointDao.insert(*item.toTypedArray())
            }

            override fun shouldFetch(data: List<Point>?): Boolean {
                // Geometry is fetched for any positive id, even when points are cached.
                return tourId > 0
            }

            override fun loadFromDb(): LiveData<List<Point>> {
               return pointDao.loadAll(tourId)
            }

            override fun createCall(): LiveData<ApiResponse<List<Point>>> {
               return RestClientObject.CLIENT_AMAZON_S3.getGeometry(tourId)
            }
        }.asLiveData()
    }

    /**
     * Mutates the tours in place and returns the same list.
     */
    private fun processDownloadedTours(tours: List<Tour>, guideId: Int):List<Tour> {
        for (tour in tours) {
            processDownloadedTours(tour, guideId)
        }
        return tours
    }

    /**
     * Overwrites any guide id and flags from the response, marking the tour as uploaded and not
     * custom.
     */
    private fun processDownloadedTours(tour: Tour, guideId: Int):Tour {
        tour.guideId = guideId
        tour.pictograms = getThirdLine(tour)
        tour.difficulty = getDifficulty(tour)
        tour.isUploaded = true
        tour.isCustom = false
        return tour
    }

    private fun getDifficulty(tour: Tour): TourDifficulty {
        // Substring match anywhere in a tag; black wins over red, e.g. tags holding both give
        // DIFFICULT, and neither gives EASY.
        var tourDifficulty = TourDifficulty.EASY

        if (tour.tags.any { it.contains("schwierigkeit_schwarz") }) {
            tourDifficulty = TourDifficulty.DIFFICULT
        } else if (tour.tags.any { it.contains("schwierigkeit_rot") }) {
            tourDifficulty = TourDifficulty.MEDIUM
        }

        return tourDifficulty
    }

    fun getAvalanche(tourShorten: TourShorten): String? {
        return getAvalanche(tourShorten.tags)
    }

    /**
     * Only the last path segment of the first matching tag counts, and the text after its last
     * "lawinengefahr_" is returned, e.g. "a/b/lawinengefahr_3" gives "3"; it returns null if no
     * tag matches.
     */
    fun getAvalanche(tags: List<String>): String? {
        for (tag in tags) {
            if (tag.split("/").lastOrNull()?.contains("lawinengefahr_") == true) {
                return tag.split("/").lastOrNull()?.split("lawinengefahr_")?.lastOrNull()
            }
        }
        return null
    }

    fun getExposition(tourShorten: TourShorten): String? {
        return getExposition(tourShorten.tags)
    }

    fun getExposition(tags: List<String>): String? {
        for (tag in tags) {
            // Same rule as getAvalanche, e.g. "x/exposition_nord" gives "nord".
            if (tag.split("/").lastOrNull()?.contains("exposition_") == true) {
                return tag.split("/").lastOrNull()?.split("exposition_")?.lastOrNull()
            }
        }
        return null
    }

    private fun getThirdLine(tour: Tour): String {
        var thirdLine = ""

        for (i in 0 until tour.tags.size) {
            val name = tour.tags[i]
            val strings = name.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Only the second path segment is checked, after trailing empty segments are dropped;
            // single-segment tags are skipped, and glyphs are appended in tag order, repeating
            // when several tags match.
            if (strings.size > 1) {
                // pictogram glyphs appended for matching tag categories
                if (strings[1].contains("einkehr")) {
                    thirdLine += '\uF043'
                }
                if (strings[1].contains("publictransport")) {
                    thirdLine += '\uF038'
                }
                if (strings[1].contains("kinderfreundlich")) {
                    thirdLine += '\uF037'
                }
            }
        }
        return thirdLine
    }
}
