/*
 * Exposes the detail data for one point of interest within a tour to the UI. Setting the tour id
 * and the poi id feeds two input LiveData, and repository loads switch-mapped on them produce the
 * poi, its rich content and the tour's poi list, while an id of 0 yields an absent source instead
 * of a load. The poi and rich-content streams are zipped into the public poiDetail, and each is
 * also folded into a mediator holding one detail container. The tour id must be set before a
 * nonzero poi id, because the poi loads read it with a non-null assertion.
 */
package de.dalrodex.rother_poien.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import de.dalrodex.library.components.PoiRepository
import de.dalrodex.library.experimental.PoiContainer
import de.dalrodex.library.google.AbsentLiveData
import de.dalrodex.library.google.Resource
import de.dalrodex.library.livedata.CustomTransformations
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.PoiShorten
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.testlab.PoiDetailContainer
import de.dalrodex.library.utils.map
import de.dalrodex.library.utils.zip

class PoiViewModel : ViewModel() {

    private val poiId: MutableLiveData<Long> = MutableLiveData()
    private val tourId: MutableLiveData<Int> = MutableLiveData()

    private var poi: LiveData<Resource<Poi>>
    val poiRichContent: LiveData<Resource<List<RichContent>>>
    private var pois: LiveData<Resource<List<PoiShorten>>>
    private var poiDetailContainer: MediatorLiveData<PoiDetailContainer>

    val poiDetail: LiveData<PoiContainer>

    init {
        poi = CustomTransformations.switchMapRefreshable(poiId) { input: Long? ->
            if (input == 0L) {
                return@switchMapRefreshable AbsentLiveData.create()
            }

            PoiRepository.loadPoi(tourId.value!!, input!!)
        }

        poiRichContent = CustomTransformations.switchMapRefreshable(poiId) { input: Long? ->
            if (input == 0L) {
                return@switchMapRefreshable AbsentLiveData.create()
            }

            PoiRepository.loadPoiRichContent(tourId.value!!, input!!)
        }

        pois = CustomTransformations.switchMapRefreshable(tourId) { input: Int? ->
            if (input == 0) {
                return@switchMapRefreshable AbsentLiveData.create()
            }

            PoiRepository.loadPois(input!!)
        }

        poiDetailContainer = MediatorLiveData()
        poiDetailContainer.addSource(poi) { resource ->
            if (poiDetailContainer.value == null) {
                poiDetailContainer.value = PoiDetailContainer()
            }

            poiDetailContainer.value = poiDetailContainer.value!!.clone(resource?.data)
        }

        poiDetailContainer.addSource(poiRichContent) { resource ->
            if (poiDetailContainer.value == null) {
                poiDetailContainer.value = PoiDetailContainer()
            }

            poiDetailContainer.value = poiDetailContainer.value!!.clone(richContents = resource?.data)
        }

        poiDetail = zip(poi, poiRichContent).map {
            PoiContainer(it)
        }
    }

    fun setTourId(newGuideId: Int) {
        // The value is assigned only when it changes, so setting the same id again does not
        // restart the switch-mapped loads.
        if (tourId.value == null || tourId.value != newGuideId){
            tourId.value = newGuideId
        }
    }

    fun setPoiId(newPoiId: Long) {
        if (poiId.value == null || poiId.value != newPoiId) {
            poiId.value = newPoiId
        }
    }
}
