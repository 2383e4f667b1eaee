/*
 * Exposes a tour, its rich content, geometry and POIs, plus a guide's tour list, as LiveData
 * streams that follow two ID inputs. Callers push IDs through setTourId and setGuideId. Each
 * refreshable switch map then swaps in a repository source for the new ID, and an ID of 0 maps to
 * an absent source. tourDetail and tourMap zip several of these streams into container objects.
 * Call setLoadWithPrivateData before changing the tour ID, because the rich-content load reads
 * that flag only when its switch map fires.
 */
package de.dalrodex.library.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.dalrodex.library.Application
import de.dalrodex.library.RefreshableLiveData
import de.dalrodex.library.experimental.TourDetailContainer
import de.dalrodex.library.experimental.TourMapContainer
import de.dalrodex.library.google.AbsentLiveData
import de.dalrodex.library.google.Resource
import de.dalrodex.library.livedata.CustomTransformations
import de.dalrodex.library.model.PoiShorten
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.model.Tour
import de.dalrodex.library.model.TourShorten
import de.dalrodex.library.utils.map
import de.dalrodex.library.utils.zip

class TourViewModel : ViewModel() {

    val toursSearchText: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }
    /**
     * Only the tourRichContent switch map reads this, so a change takes effect on the next tour ID
     * change.
     */
    private var loadPrivateData: Boolean = false

    private val tourId: MutableLiveData<Int> = MutableLiveData()
    private val guideId: MutableLiveData<Int> = MutableLiveData()

    fun loadPrivateData() {
    }

    val tour: LiveData<Resource<Tour>> =
        CustomTransformations.switchMapRefreshable(tourId) { input ->
        if (input == 0) return@switchMapRefreshable  AbsentLiveData.create()
        TourRepository.loadTour(input)
    }

    val tourRichContent: LiveData<Resource<List<RichContent>>> =
            CustomTransformations.switchMapRefreshable(tourId) { input ->
                if (input == 0) return@switchMapRefreshable  AbsentLiveData.create()
                TourRepository.loadTourRichContent(input, loadPrivateData)
    }

    val tours: LiveData<Resource<List<TourShorten>>> =
        CustomTransformations.switchMapRefreshable(guideId) { input ->
            if (input == 0) return@switchMapRefreshable  AbsentLiveData.create()
            TourRepository.loadTours(input).also {
                // Holds the current list source, or null when the repository returns something
                // other than a RefreshableLiveData.
                toursLD = it as? RefreshableLiveData
            }
    }

    val geometry: LiveData<Resource<List<Point>>> =
            CustomTransformations.switchMapRefreshable(tourId) { input ->
                if (input == 0) return@switchMapRefreshable  AbsentLiveData.create()
                TourRepository.loadGeometry(input)
    }

    val pois: LiveData<Resource<List<PoiShorten>>> =
            CustomTransformations.switchMapRefreshable(tourId) { input ->
                if (input == 0) return@switchMapRefreshable  AbsentLiveData.create()
                PoiRepository.loadPois(input)
    }

    fun setGuideId(newGuideId: Int) {
        // The global guide ID is written on every call, even when the local ID is unchanged.
        Application.globalViewModel.actualGuideId.value = newGuideId
        // Skipping an equal ID keeps the switch maps from loading the same guide's tours again.
        if (guideId.value == null || guideId.value != newGuideId) {
            guideId.value = newGuideId
        }
    }

    fun setTourId(newTourId: Int) {
        if (tourId.value == null || tourId.value != newTourId) {
            tourId.value = newTourId
        }
    }

    fun setLoadWithPrivateData(loadPrivateData: Boolean){
        this.loadPrivateData = loadPrivateData
    }

    /**
     * Stays null until the tours switch map has loaded a guide.
     */
    var toursLD: RefreshableLiveData<Resource<List<TourShorten>>>? = null

    val tourDetail: LiveData<TourDetailContainer> =
        zip(
            tour,
            tourRichContent
        ).map { TourDetailContainer(it) }

    val tourMap: LiveData<TourMapContainer> =
        zip(tour, geometry, pois).map {
            TourMapContainer(it)
        }
}
