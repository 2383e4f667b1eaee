/*
 * Shows the tours of one guide as a list of rows that can be sorted, filtered by name and labelled
 * with the distance from the user. Arguments from newInstance give the guide id, sort order and
 * purchase flag. syncUI observes the view model's tour list, the search text and the shared
 * location LiveData. Each of these feeds showData, which sorts its input, builds one
 * ListItemWidget per tour and swaps in a new adapter model. Location updates either re-sort the
 * list (distance order) or only rewrite subtitles in place.
 */
package de.dalrodex.library.fragments

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.library.BaseActivity
import de.dalrodex.library.R
import de.dalrodex.library.components.TourRepository
import de.dalrodex.library.components.TourViewModel
import de.dalrodex.library.getAppContext
import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.CommonLocation
import de.dalrodex.library.model.TourShorten
import de.dalrodex.library.network.enums.TourDifficulty
import de.dalrodex.library.utils.DownloadedUtils
import de.dalrodex.library.utils.MarkedToursUtils
import de.dalrodex.library.utils.SortByDistance2
import de.dalrodex.library.utils.SortTourByName
import de.dalrodex.library.utils.TourTextFormatter
import de.dalrodex.library.widgets.dynamics.ListCaptionWidget
import de.dalrodex.library.widgets.dynamics.ListItemWidget
import de.dalrodex.library.widgets.dynamics.NoDataWidget

class ToursListFragment : BaseDynamicWidgetFragment() {

    /**
     * Read from arguments in syncUI. It must be set before showData runs, because reading an unset
     * lateinit throws.
     */
    lateinit var sortType: SortType

    /**
     * Full, unfiltered tour list from the view model. Search filtering and onResume both start
     * from it.
     */
    var tours: List<TourShorten>? = null

    /**
     * The last list passed to showData, before sorting. Location updates re-sort this list so an
     * active search filter is kept.
     */
    var filteredTours: List<TourShorten>? = null

    // The tours in the order their rows are shown
    var shownTours: List<TourShorten> = listOf()

    var guideId: Int = 0

    /**
     * Used by default for distance subtitles and distance sorting. While it is null, rows show the
     * unknown-distance text.
     */
    private var lastCurrentLocation: CommonLocation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        guideId = arguments?.getInt(BUNDLE_GUIDE_ID) ?: 0
    }

    override fun syncUI(activity: FragmentActivity) {
        sortType = arguments?.getSerializable(BUNDLE_SORTED) as SortType
        val viewModel = ViewModelProviders.of(activity).get(TourViewModel::class.java)

        viewModel.setGuideId(guideId)

        // Removing observers before adding them keeps repeated syncUI calls from stacking
        // duplicate callbacks on the same owner.
        viewModel.tours.removeObservers(this)
        viewModel.tours.observe(this, Observer {
            it?.data?.let { item ->
                this.tours = item
            }
            // showData is handed over as the callback for this result.
            processDataRes(it, viewModel.toursLD, this::showData)
        })

        viewModel.toursSearchText.removeObservers(this)
        viewModel.toursSearchText.observe(this, Observer {
            // Null or empty search text restores the full list. Any other text keeps tours whose
            // name contains it, ignoring case, so "alp" matches "Seealpe".
            if (it == null || it.isEmpty()) {
                tours?.let { toursList ->
                    showData(toursList)
                }
            } else {
                tours?.let { toursList ->
                    val tmpTours = toursList.filter { tour ->
                        tour.name.contains(it, ignoreCase = true)
                    }
                    showData(tmpTours)
                }
            }
        })

        // Seeds the location right away so the first build can show distances before any update
        // arrives.
        lastCurrentLocation = AppLiveData.locationLiveData.getLastKnownCommonLocation()

        AppLiveData.locationLiveData.observe(this, Observer {

            // save last location and reload adapter
            lastCurrentLocation = it
            tours?.let { tours ->
                if (sortType == ToursListFragment.SortType.DISTANCE) {
                    // Distance order depends on the location, so the current filtered list is
                    // rebuilt and re-sorted.
                    filteredTours?.let { showData(it) }
                } else {

                    // In non-distance orders the row order is left unchanged, so only subtitles
                    // are refreshed in place, each from the tour shown in that row.
                    for ((index, item) in adapter.model.withIndex()) {
                        // Row i was built from shownTours[i] in showData, so matching by index is
                        // correct. The size check guards against a model longer than shownTours.
                        if (item is ListItemWidget && shownTours.size > index) {
                            item.subtitle = getDistanceFromTour(shownTours[index])
                        }
                    }
                }
            }
        })

    }

    /**
     * Sorts by sortType, then replaces the whole adapter model. Sorting uses sortedWith, which
     * returns a new list and is stable, so equal keys keep their input order. OTHER keeps the
     * input order unchanged.
     */
    fun showData(toursToShow: List<TourShorten>) {

        this.filteredTours = toursToShow

        // Read on every call; it controls both the preview badge and the access flag passed on
        // click.
        val isBought = arguments?.getBoolean(BUNDLE_GUIDE_IS_BOUGHT) ?: false

        val savedTours = DownloadedUtils.getDownloadedTours().map { it.tourId }

        var list = when (sortType) {
            ToursListFragment.SortType.ALPHABET -> {
                toursToShow.sortedWith(SortTourByName())
            }
            ToursListFragment.SortType.OTHER -> {
                toursToShow
            }
            ToursListFragment.SortType.DISTANCE -> {
                toursToShow.sortedWith(SortByDistance2(lastCurrentLocation))
            }
            ToursListFragment.SortType.TIME -> {
                toursToShow.sortedWith(compareBy<TourShorten> { it.duration })
            }
            ToursListFragment.SortType.DIFFICULTY -> {
                // Orders by difficulty, then by name among equal difficulties.
                toursToShow.sortedWith(compareBy<TourShorten> { it.difficulty }.thenBy { it.name })
            }
        }

        // Saved in display order so location updates can map rows back to tours.
        shownTours = list
        val model = DynamicWidgetListModel()
        for (tour in list) {

            val dotColor = when (tour.difficulty) {
                TourDifficulty.EASY -> R.color.dotBlue
                TourDifficulty.MEDIUM -> R.color.dotRed
                TourDifficulty.DIFFICULT -> R.color.dotBlack
                else -> R.color.gray_background
            }

            model.add(ListItemWidget().apply {
                title = tour.name
                subtitle = getDistanceFromTour(tour)
                dotColorRes = dotColor
                isDownloadedVisible = savedTours.contains(tour.id)
                isMarkedDoneVisible = MarkedToursUtils.isTourMarked(tour.id)
                isPreviewVisible = tour.status == "PUBLIC" && !isBought

                timeString = TourTextFormatter.getDuration(tour.duration)
                // Truncates to whole tens of metres: 1237 becomes 123 and then 1230 m.
                elevationDownString = "${(tour.altDown / 10).toInt() * 10} m"
                elevationUpString = "${(tour.altUp / 10).toInt() * 10} m"
                lengthString = "${TourTextFormatter.getDistance((tour.distance))} km"

                // tags
                tagString = tour.pictograms

                // The detail screen is opened with access granted when the tour is PUBLIC or the
                // guide is bought.
                onClickListener = View.OnClickListener {
                    (this@ToursListFragment.activity as? BaseActivity)?.navigationController?.navigateToTourDetailFragment(tour.id, tour.status == "PUBLIC" || isBought)
                }

                expositionString = TourRepository.getExposition(tour)
                avalancheString = TourRepository.getAvalanche(tour)
            })

        }
        adapter.model = model
    }

    /**
     * Returns a label with the straight-line distance from loc to the tour's start point, or the
     * unknown-distance string when loc is null.
     */
    private fun getDistanceFromTour(tour: TourShorten, loc: CommonLocation? = lastCurrentLocation): String {
        if (loc == null) {
            return getAppContext().getString(R.string.distance_unknown)
        }

        val tourStartLocation = Location("")
        // The start point stores latitude in y and longitude in x.
        tourStartLocation.latitude = tour.startpoint.y
        tourStartLocation.longitude = tour.startpoint.x
        tourStartLocation.altitude = tour.startpoint.z

        val currentLocation = Location("")
        currentLocation.latitude = loc.latitude
        currentLocation.longitude = loc.longitude


        // distanceTo gives metres, so 12345 m becomes " 12.3 km", with the decimal mark taken from
        // the default locale.
        return getAppContext().getString(R.string.distance) + String.format(" %.1f km", currentLocation.distanceTo(tourStartLocation) / 1000)
    }

    /**
     * Rebuilds from the full list, so any search filter is dropped on return. It runs only once
     * tours has arrived, which also means sortType has been set.
     */
    override fun onResume() {
        super.onResume()
        tours?.let {
            filteredTours = it
            showData(it)
        }
    }

    override val hasOptionsMenu: Boolean
        get() = false

    companion object {
        val BUNDLE_SORTED = "de.dalrodex.rother_touren.BUNDLE_SORTED"
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"
        val BUNDLE_GUIDE_IS_BOUGHT = "de.dalrodex.rother_touren.BUNDLE_GUIDE_IS_BOUGHT"

        /**
         * Puts the guide id, sort order and purchase flag into the arguments bundle read by
         * onCreate, syncUI and showData.
         */
        fun newInstance(guideId: Int, sortType: SortType, isGuideBought: Boolean): ToursListFragment {
            val fragment = ToursListFragment()
            val bundle = Bundle()
            bundle.putSerializable(BUNDLE_SORTED, sortType)
            bundle.putSerializable(BUNDLE_GUIDE_ID, guideId)
            bundle.putBoolean(BUNDLE_GUIDE_IS_BOUGHT, isGuideBought)
            fragment.arguments = bundle
            return fragment
        }
    }

    enum class SortType {
        ALPHABET, DISTANCE, DIFFICULTY, OTHER, TIME
    }

    /**
     * Registers the three widget types that the adapter's model may contain.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapper = MapperContext()
        mapper.register(ListCaptionWidget::class.java)
        mapper.register(ListItemWidget::class.java)
        mapper.register(NoDataWidget::class.java)

        return DynamicWidgetListAdapter(activity, mapper)
    }
}
