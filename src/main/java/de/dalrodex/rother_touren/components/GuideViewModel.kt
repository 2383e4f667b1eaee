/*
 * Exposes guide data to the UI as LiveData. Setters push a guide id, SKU or search text into
 * MutableLiveData triggers, and refreshable switch maps turn each id or SKU into repository loads
 * for the guide, its rich content and its price. The guide list, custom tours and the app-wide
 * purchases stream are combined into container objects for the screens. Kotlin runs property
 * initializers and init blocks in declaration order, so the switch-mapped fields must be assigned
 * in init before the combined private properties below are initialized.
 */
package de.dalrodex.rother_touren.components

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.experimental.CustomToursContainer
import de.dalrodex.rother_touren.experimental.GuideDetailContainer
import de.dalrodex.rother_touren.experimental.GuidesContainer
import de.dalrodex.rother_touren.experimental.MyGuidesContainer
import de.dalrodex.rother_touren.google.AbsentLiveData
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.livedata.AppLiveData
import de.dalrodex.rother_touren.livedata.CustomTransformations
import de.dalrodex.rother_touren.model.Guide
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.utils.map
import de.dalrodex.rother_touren.utils.zip

class GuideViewModel : ViewModel() {
    /**
     * Read only when the guide id changes and the rich-content switch map reruns, so
     * setLoadWithPrivateData must be called before setGuideId to affect that load.
     */
    private var loadPrivateData = false


    /**
     * Guide list loaded once when the view model is created and shared by myGuides, allGuides and
     * customToursContainer.
     */
    private var guides = GuideRepository.loadGuides()
    private val guideId = MutableLiveData<Int>()
    private var guideSku = MutableLiveData<String>()

    var customTours = TourRepository.loadCustomTours()

    var guide: LiveData<Resource<Guide>>

    var guideRichContent: LiveData<Resource<List<RichContent>>>

    var guidePriceLiveData: LiveData<String?>

    init {
        // an id of 0 means "no guide selected"
        guide = CustomTransformations.switchMapRefreshable(guideId) { input ->
            if (input == 0)
                AbsentLiveData.create()
            else
                GuideRepository.loadGuide(input)
        }
        guideRichContent = CustomTransformations.switchMapRefreshable(guideId) { input ->
            if (input == 0)
                AbsentLiveData.create()
            else
                GuideRepository.loadGuideRichContent(input, loadPrivateData)
        }
        // Unlike the guide id, no SKU value is treated as empty, so every new SKU starts a price
        // load.
        guidePriceLiveData = CustomTransformations.switchMapRefreshable(guideSku) { guideSku ->
            GuideRepository.loadPriceLivexData(guideSku)
        }
    }

    fun getGuideDetail(): LiveData<GuideDetailContainer> {
        return guideDetail
    }

    fun getMyGuides(): LiveData<MyGuidesContainer> {
        return myGuides
    }


    fun getAllGuides(): LiveData<GuidesContainer> {
        return allGuides
    }

    fun getCustomToursContainer(): LiveData<CustomToursContainer> {
        return customToursContainer
    }


    /**
     * Must stay below init, because reading guide, guideRichContent and guidePriceLiveData above
     * it would see them unassigned.
     */
    private val guideDetail = guide.zip(guideRichContent, guidePriceLiveData).map {
        GuideDetailContainer(it)
    }

    private val myGuides = guides.zip(AppLiveData.purchasesLiveData).map {
        MyGuidesContainer(it)
    }
    private val guidesSearchText = MutableLiveData<String>()

    private val allGuides = guides.zip(AppLiveData.purchasesLiveData, guidesSearchText).map {
        GuidesContainer(it)
    }


    private val customToursContainer = customTours.zip(guides, AppLiveData.purchasesLiveData).map {
        CustomToursContainer(it)
    }



    fun setGuideId(newGuideId: Int) {
        Application.globalViewModel.actualGuideId.value = newGuideId
        // Equal ids are skipped so the switch maps do not reload the same guide, but the global
        // actualGuideId is still written on every call.
        if (guideId.value == null || guideId.value!! != newGuideId)
            guideId.value = newGuideId

    }

    fun setLoadWithPrivateData(loadPrivateData: Boolean) {
        this.loadPrivateData = loadPrivateData
    }

    fun setGuideSku(sku: String) {
        if (guideSku.value != sku)
            guideSku.value = sku

    }

    fun setSearchText(searchText: String) {
        if (guidesSearchText.value != searchText)
            guidesSearchText.value = searchText
    }

}
