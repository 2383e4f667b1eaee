/*
 * Shows the tours of one guide as a list of item widgets, sorted as the fragment arguments ask,
 * each with a difficulty dot, duration, elevation, length and the distance from the user's last
 * known location. The factory packs the guide id, sort type and bought flag into the arguments,
 * and these are read back in onCreate, syncUI and showData. syncUI wires the shared
 * TourViewModel's tour data into showData, which sorts, keeps the sorted list and rebuilds the
 * adapter model. Location updates then either re-sort the whole list or rewrite only the distance
 * subtitles, depending on the sort type.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.location.Location
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View

import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.BaseActivity
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.TourViewModel
import de.dalrodex.rother_touren.livedata.AppLiveData
import de.dalrodex.rother_touren.livedata.CommonLocation
import de.dalrodex.rother_touren.model.TourShorten
import de.dalrodex.rother_touren.network.enums.TourDifficulty
import de.dalrodex.rother_touren.utils.DownloadedUtils
import de.dalrodex.rother_touren.utils.SortByDistance2
import de.dalrodex.rother_touren.utils.SortTourByName
import de.dalrodex.rother_touren.utils.TourTextFormatter
import de.dalrodex.rother_touren.widgets.dynamics.ListCaptionWidget
import de.dalrodex.rother_touren.widgets.dynamics.ListItemWidget
import de.dalrodex.rother_touren.widgets.dynamics.NoDataWidget

class ToursListFragment : BaseDynamicWidgetFragment() {

    var guideId: Int = 0
    /**
     * Holds the last list passed through showData in displayed order, so the index of a tour
     * matches the index of its widget in the adapter model; it stays null until the first data
     * arrives.
     */
    var tours : List<TourShorten>? = null
    /**
     * Assigned in syncUI; showData and the location observer read it, so they must not run before
     * syncUI.
     */
    lateinit var sortType : SortType
    /**
     * Updated by every location event; when null, every tour shows the unknown-distance text.
     */
    private var lastCurrentLocation: CommonLocation? = null

    companion object {
        val BUNDLE_SORTED = "de.dalrodex.rother_touren.BUNDLE_SORTED"
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"
        val BUNDLE_GUIDE_IS_BOUGHT = "de.dalrodex.rother_touren.BUNDLE_GUIDE_IS_BOUGHT"
        fun newInstance(guideId: Int, sortType: SortType, isGuideBought: Boolean): ToursListFragment = ToursListFragment().apply {
            arguments = Bundle().apply {
                putSerializable(BUNDLE_SORTED, sortType)
                putSerializable(BUNDLE_GUIDE_ID, guideId)
                putBoolean(BUNDLE_GUIDE_IS_BOUGHT, isGuideBought)
            }
        }
    }

    enum class SortType {
        ALPHABET, DISTANCE, DIFFICULTY, OTHER, TIME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when the fragment was created without arguments.
        guideId = arguments?.getInt(BUNDLE_GUIDE_ID) ?: 0
    }

    override val hasOptionsMenu: Boolean get() = false

    override fun syncUI(activity: FragmentActivity) {
        sortType = arguments?.getSerializable(BUNDLE_SORTED) as SortType

        val model = ViewModelProviders.of(activity).get(TourViewModel::class.java)
        model.guideId = guideId
        // Removing earlier observers first keeps repeated syncUI calls from stacking several
        // observers on the same data.
        model.tours.removeObservers(this)
        model.tours.observe(this, Observer { data -> processDataRes(data, model.toursLD, this::showData) })

        // Seeding from the last known location lets the first showData print distances before any
        // new location event arrives.
        lastCurrentLocation = AppLiveData.locationLiveData.lastKnownCommonLocation
        AppLiveData.locationLiveData.observe(this, Observer { location ->
            lastCurrentLocation = location
            tours?.let {
                // Distance order depends on the location itself, so the list is re-sorted and
                // rebuilt; other orders keep their positions.
                if (sortType == SortType.DISTANCE) {
                    showData(it)
                }
                else {
                    // Order is unaffected, only the distances shown need refreshing
                    adapter.model.forEachIndexed { index, model ->
                        if (model is ListItemWidget && it.size > index) {
                            model.subtitle = getDistanceFromTour(it[index])
                        }
                    }
                }
            }
        })
    }
    /**
     * The current location defaults to the latest stored one; with no location the caller gets the
     * localized unknown-distance string.
     */
    private fun getDistanceFromTour(tour: TourShorten, currentLocation: CommonLocation? = lastCurrentLocation): String {
        if (currentLocation == null) { return getString(R.string.distance_unknown) }

        val tourLocation = Location("")
        // The start point stores latitude in y and longitude in x.
        tourLocation.latitude = tour.startpoint.y
        tourLocation.longitude = tour.startpoint.x
        tourLocation.altitude = tour.startpoint.z

        val userLocation = Location("")
        userLocation.latitude = currentLocation.latitude
        userLocation.longitude = currentLocation.longitude

        val distanceMetres = userLocation.distanceTo(tourLocation)
        // distanceTo gives metres as a Float, so 12345 m becomes 12.345 and is formatted as "12.3
        // km".
        val distance = distanceMetres / 1000
        return getString(R.string.distance) + " " + String.format("%.1f km", distance)
    }


    fun showData(origTours: List<TourShorten>) {
        // Missing arguments count as not bought.
        val guideIsBought = arguments?.getBoolean(BUNDLE_GUIDE_IS_BOUGHT) ?: false
        val downloadedToursIds = DownloadedUtils.getDownloadedTours().map { it.tourId }

        val tours = when (sortType) {
            // Ties in difficulty are broken by tour name.
            SortType.DIFFICULTY -> origTours.sortedWith(compareBy<TourShorten> {it.difficulty}.thenBy{it.name})
            SortType.ALPHABET -> origTours.sortedWith(SortTourByName())
            SortType.DISTANCE -> origTours.sortedWith(SortByDistance2(lastCurrentLocation))
            SortType.TIME -> origTours.sortedWith(compareBy<TourShorten> { it.duration })
            // OTHER keeps the order in which the tours arrived.
            SortType.OTHER -> origTours
        }
        // Kept in display order so list positions match the widgets
        this.tours = tours
        val model = DynamicWidgetListModel()
        tours.forEach { tour ->
            val dotColor = when {
                tour.difficulty == TourDifficulty.EASY ->
                        R.color.dotBlue
                tour.difficulty == TourDifficulty.MEDIUM ->
                        R.color.dotRed
                tour.difficulty == TourDifficulty.DIFFICULT ->
                        R.color.dotBlack
                else -> R.color.gray_background
            }
            model.add(ListItemWidget().apply {
                title = tour.name
                subtitle = getDistanceFromTour(tour)
                dotColorRes = dotColor
                downloadedVisible = downloadedToursIds.contains(tour.id)
                // The preview marker appears only on PUBLIC tours of a guide that is not bought.
                previewVisible = tour.status == "PUBLIC" && ! guideIsBought
                timeString = TourTextFormatter.getDuration(tour.duration)
                // Shows the mean of ascent and descent, truncated: 600 up and 401 down give 500
                // hm.
                elevationString = "⇅ ${((tour.altUp + tour.altDown)/2).toInt()} hm"
                lengthString = "${ TourTextFormatter.getDistance(tour.distance) } km"
                tagString = tour.pictograms
                onClickListener = View.OnClickListener {
                    val baseActivity = activity as? BaseActivity
                    // Opens the detail with access granted when the tour is PUBLIC or the guide is
                    // bought; a missing BaseActivity or navigation controller makes the click do
                    // nothing.
                    baseActivity?.navigationController?.navigateToTourDetailFragment(tour.id,
                            tour.status == "PUBLIC" || guideIsBought)
                }
            })
        }
        // Replacing the whole model swaps every widget at once, which keeps it aligned with the
        // stored tours list.
        adapter.model = model
    }

    /**
     * Registers the three widget classes that this list can contain with the mapper.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapper = MapperContext().apply {
            register(ListCaptionWidget::class.java)
            register(ListItemWidget::class.java)
            register(NoDataWidget::class.java)
        }
        return DynamicWidgetListAdapter(activity, mapper)
    }

}
