/*
 * Exposes one tour's data, its rich content, geometry and POIs, plus a guide's tour list, each
 * driven by an id held in a MutableLiveData. Every tourId-keyed stream uses switchMapRefreshable
 * to swap to a fresh repository source when setTourId stores a new id, and an id of 0 gives an
 * absent source instead. tourDetail and tourMap zip those streams into container objects for the
 * screens. Guide ids feed the tour list, whose refreshable source is also kept in toursLD.
 * loadPrivateData is read only when the rich content stream switches, so setLoadWithPrivateData
 * must be called before setTourId to take effect.
 */
package de.dalrodex.rother_touren.components

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.RefreshableLiveData
import de.dalrodex.rother_touren.experimental.TourDetailContainer
import de.dalrodex.rother_touren.experimental.TourMapContainer
import de.dalrodex.rother_touren.google.AbsentLiveData
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.livedata.CustomTransformations
import de.dalrodex.rother_touren.model.PoiShorten
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.model.Tour
import de.dalrodex.rother_touren.model.TourShorten
import de.dalrodex.rother_touren.utils.map
import de.dalrodex.rother_touren.utils.zip

class TourViewModel: ViewModel() {
    /**
     * Read only inside the tourRichContent mapping, so changing it does not reload content already
     * loaded for the current tour.
     */
    private var loadPrivateData = false
    /**
     * Set on each tours switch, and null when the repository source is not a RefreshableLiveData,
     * so callers can refresh the tour list directly.
     */
    var toursLD: RefreshableLiveData<Resource<List<TourShorten>?>>? = null

    private val tourId = MutableLiveData<Int>()
    private val guideId = MutableLiveData<Int>()

    val tour: LiveData<Resource<Tour?>> = CustomTransformations.switchMapRefreshable(tourId) {
        // An id of 0 stands for no tour and yields an absent source rather than a repository
        // query, and the other streams below follow the same rule.
        if (it == 0) {
            return@switchMapRefreshable AbsentLiveData.create()
        }
        return@switchMapRefreshable TourRepository.loadTour(it)
    }

    val tourRichContent: LiveData<Resource<List<RichContent>?>> = CustomTransformations.switchMapRefreshable(tourId) {
        if (it == 0) {
            return@switchMapRefreshable AbsentLiveData.create()
        }
        return@switchMapRefreshable TourRepository.loadTourRichContent(it, loadPrivateData)
    }

    val tours: LiveData<Resource<List<TourShorten>?>> = CustomTransformations.switchMapRefreshable(guideId) {
        if (it == 0) {
            return@switchMapRefreshable AbsentLiveData.create()
        }
        val data = TourRepository.loadTours(it)
        // The safe cast leaves toursLD null instead of throwing when the source is a plain
        // LiveData.
        toursLD = data as? RefreshableLiveData
        return@switchMapRefreshable data
    }

    val geometry: LiveData<Resource<List<Point>?>> = CustomTransformations.switchMapRefreshable(tourId) {
        if (it == 0) {
            return@switchMapRefreshable AbsentLiveData.create()
        }
        return@switchMapRefreshable TourRepository.loadGeometry(it)
    }

    val pois: LiveData<Resource<List<PoiShorten>?>> = CustomTransformations.switchMapRefreshable(tourId) {
        if (it == 0) {
            return@switchMapRefreshable AbsentLiveData.create()
        }
        return@switchMapRefreshable PoiRepository.loadPois(it)
    }

    /**
     * Built from tour and tourRichContent, so it reacts to tourId through both of them.
     */
    val tourDetail: LiveData<TourDetailContainer> = tour.zip(tourRichContent).map{ TourDetailContainer(it) }

    val tourMap: LiveData<TourMapContainer> = tour.zip(geometry, pois).map { TourMapContainer(it) }

    fun setGuideId(newGuideId: Int) {
        // The global guide id is written on every call, even when the local id is unchanged.
        Application.globalViewModel.actualGuideId.value = newGuideId
        // Assigns only on a change, so calling setGuideId(5) twice triggers one load rather than
        // two.
        if (guideId.value == null || guideId.value!! != newGuideId) {
            guideId.value = newGuideId
        }
    }

    fun setTourId(newTourId: Int) {
        // The same id does not reload, even after setLoadWithPrivateData has changed the flag.
        if (tourId.value == null || tourId.value!! != newTourId) {
            tourId.value = newTourId
        }
    }

    fun setLoadWithPrivateData(loadPrivateData: Boolean) {
        this.loadPrivateData = loadPrivateData
    }

    fun loadPrivateData() {

    }
}
