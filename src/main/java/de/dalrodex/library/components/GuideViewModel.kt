/*
 * Exposes guide lists, a single guide's detail, owned guides and custom tours as LiveData, most
 * built lazily by zipping repository or database sources with purchase data and search text.
 * Callers push input through the setters, and the guide, rich content and price streams switch to
 * new repository loads whenever their input changes. guideGroup is read only when guides first
 * initializes, and loadPrivateData only when a new guide id is switched to, so set both
 * beforehand.
 */
package de.dalrodex.library.components

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.dalrodex.library.Application
import de.dalrodex.library.R
import de.dalrodex.library.appContext
import de.dalrodex.library.experimental.CustomToursContainer
import de.dalrodex.library.experimental.GuideDetailContainer
import de.dalrodex.library.experimental.GuidesContainer
import de.dalrodex.library.experimental.MyGuidesContainer
import de.dalrodex.library.google.AbsentLiveData
import de.dalrodex.library.google.Resource
import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.CustomTransformations
import de.dalrodex.library.model.Guide
import de.dalrodex.library.model.GuideShorten
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.model.TourShorten
import de.dalrodex.library.utils.map
import de.dalrodex.library.utils.zip

class GuideViewModel : ViewModel() {
    /**
     * Read once, when guides is first accessed; changing it later does not reload the list.
     */
    var guideGroup: String = appContext.getString(R.string.api_group)

    private val guides: LiveData<Resource<List<GuideShorten>>> by lazy {
        GuideRepository.loadGuides(guideGroup)
    }

    private val guidesAllGroups: LiveData<List<GuideShorten>> by lazy {
        Application.DB.guideDao().loadAllOrderedByName()
    }

    private val guideId: MutableLiveData<Int> = MutableLiveData()

    private var loadPrivateData: Boolean = false
    private var guideSku: MutableLiveData<String> = MutableLiveData()

    /**
     * The global actual guide id is always updated, but the local id re-emits only when it differs
     * or force is set, so calling setGuideId(5) twice loads once unless force is true.
     */
    fun setGuideId(newGuideId: Int, force: Boolean = false) {
        Application.globalViewModel.actualGuideId.value = newGuideId
        if(guideId.value == null || guideId.value != newGuideId || force) {
            guideId.value = newGuideId
        }
    }

    fun setLoadWithPrivateData(loadIt: Boolean) {
        this.loadPrivateData = loadIt
    }

    fun setGuideSku(sku: String) {
        // Skipping equal values avoids a fresh price load for a repeated sku.
        if(guideSku.value != sku ) {
            guideSku.value = sku
        }
    }

    fun setSearchText(searchText: String) {
        // Repeated identical text is not re-emitted, so the zipped guide list is not rebuilt.
        if(guidesSearchText.value != searchText) {
            guidesSearchText.value = searchText
        }
    }

    val allGuides: LiveData<GuidesContainer> by lazy {
        map(zip(guides, AppLiveData.purchasesLiveData, guidesSearchText)) {
            GuidesContainer(it)
        }
    }

    val guide: LiveData<Resource<Guide>> by lazy {
        // An id of 0 maps to an absent source, so no repository load runs.
        CustomTransformations.switchMapRefreshable<Int, Resource<Guide>>(guideId, Function { guideId ->
            if (guideId == 0) {
                AbsentLiveData.create()
            } else {
                GuideRepository.loadGuide(guideId)
            }
        })
    }

    val guideRichContent: LiveData<Resource<List<RichContent>>> by lazy {
        CustomTransformations.switchMapRefreshable<Int, Resource<List<RichContent>>>(guideId, Function { guideId ->
            if (guideId == 0) {
                AbsentLiveData.create()
            } else {
                // loadPrivateData is read at each switch, so a change applies from the next guide
                // id emission.
                GuideRepository.loadGuideRichContent(guideId, loadPrivateData)
            }
        })
    }

    val guidePriceLiveData: LiveData<String> by lazy {
        CustomTransformations.switchMapRefreshable<String, String>(guideSku, Function { guideSku ->
            GuideRepository.loadPriceLivexData(guideSku)
        })
    }

    val guideDetail: LiveData<GuideDetailContainer> by lazy {
        // Combines the guide, its rich content and the sku price into one container.
        map(zip(guide, guideRichContent, guidePriceLiveData)) {
            GuideDetailContainer(it)
        }
    }

    val myGuides: LiveData<MyGuidesContainer> by lazy {
        map(zip(guidesAllGroups, AppLiveData.purchasesLiveData)) {
            MyGuidesContainer(it)
        }
    }

    val guidesSearchText: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }
    /**
     * Created eagerly at construction, unlike the lazy sources, and captured by
     * customToursContainer on its first access, so reassigning it afterwards does not reach that
     * container.
     */
    var customTours: LiveData<Resource<List<TourShorten>>> = TourRepository.loadCustomTours()


    val customToursContainer: LiveData<CustomToursContainer> by lazy {
        map(zip(customTours, guides, AppLiveData.purchasesLiveData)) {
            CustomToursContainer(it)
        }
    }


}
