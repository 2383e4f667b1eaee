/*
 * Shows the user's bought guides as a list of dynamic widgets. syncUI first makes sure that all
 * guides, and the anniversary group when its name is not blank, have been loaded at least once. It
 * then calls moveOn, which observes the myGuides data and passes each container to showData.
 * showData keeps only bought guides, sorts them by name, and builds rows marked as downloaded or a
 * single empty-state text. The progress bar shown at the start of syncUI is hidden once the model
 * is set on the adapter.
 */
package de.dalrodex.library.fragments

import android.view.Gravity
import android.view.Menu
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.jalmevel.util.ScreenUtils
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.library.BaseActivity
import de.dalrodex.library.R
import de.dalrodex.library.components.GuideRepository
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.experimental.MyGuidesContainer
import de.dalrodex.library.model.GuideShorten
import de.dalrodex.library.utils.ConfigUtils
import de.dalrodex.library.utils.DownloadedUtils
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.PurchaseHelper
import de.dalrodex.library.widgets.dynamics.ListCaptionWidget
import de.dalrodex.library.widgets.dynamics.ListItemWidget
import de.dalrodex.library.widgets.dynamics.NoDataWidget
import de.dalrodex.library.widgets.dynamics.TextWidget

class MyGuidesListFragment : BaseDynamicWidgetFragment() {

    var showRemoveButtons = false
    override val title: String get() {
        return getString(R.string.my_guides)
    }

    override fun syncUI(activity: FragmentActivity) {
        (activity as? BaseActivity)?.showProgressBar()
        // All guides and the anniversary group have to be loaded once before the bought guides are shown
        val allGuidesDownloaded = ConfigUtils.getDownloadedAtLeastOnce()
        val annivGroup = getString(R.string.anniversary_guides_group)
        // A blank group name counts as already downloaded, so no anniversary load is started for
        // it.
        val anniversaryGuidesDownloaded = annivGroup!!.isBlank() ||
                ConfigUtils.getDownloadedAtLeastOnce(annivGroup)

        if (!allGuidesDownloaded) {
            val vm = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
            val liveData = vm.allGuides

            // The observer can fire several times, and only an update whose data is ready moves
            // on.
            liveData?.observe(this, Observer { it ->
                if (it?.isDataReady() == true) {
                    if (!anniversaryGuidesDownloaded) {
                        // moveOn runs once this load delivers non-null data, and the group is then
                        // flagged so that later syncs skip this load.
                        val ld = GuideRepository.loadGuides(annivGroup)!!
                        ld.observe(this, Observer {
                            if (it?.data != null) {
                                moveOn(activity)
                                ConfigUtils.setDownloadedAtLeastOnce(annivGroup)
                            }
                        })
                    } else {
                        moveOn(activity)
                    }
                    // The all-guides flag is set as soon as that data is ready, even while the
                    // anniversary load is still pending.
                    ConfigUtils.setDownloadedAtLeastOnce()
                }
            })
        } else {
            // All guides are already loaded here, so only the anniversary group may still need a
            // first load.
            if (!anniversaryGuidesDownloaded) {
                val ld = GuideRepository.loadGuides(annivGroup)!!
                ld.observe(this, Observer {
                    if (it?.data != null) {
                        moveOn(activity)
                        ConfigUtils.setDownloadedAtLeastOnce(annivGroup)
                    }
                })
            } else {
                moveOn(activity)
            }
        }
    }

    internal fun moveOn(activity: FragmentActivity) {
        val vm = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
        val liveData = vm.myGuides

        liveData?.observe(this, Observer {
            // The observer can outlive the fragment's attachment, and building widgets calls
            // getString, which needs an attached fragment.
            if (isAdded) {
                processDataContainer(it) { gc: MyGuidesContainer -> showData(gc) }
            }
        })
    }

    private fun showData(gc: MyGuidesContainer) {
        // Both guides and purchases must be non-null here, and PurchaseHelper derives the bought
        // ids from the two together.
        val boughtGuidesIds = PurchaseHelper.getBoughtGuidesIds(gc.getGuides()!!, gc.getPurchases()!!)
        // For example, guides named B, A and C where A and C are bought give the list [A, C].
        val boughtGuides = gc.getGuides()!!.filter { g -> boughtGuidesIds.contains(g.id) }.sortedBy { g -> g.name }
        showData(boughtGuides)
    }

    private fun showData(boughtGuides: List<GuideShorten>) {
        val model = DynamicWidgetListModel()
        // The downloaded guide ids are gathered once, and each row is then checked against this
        // list.
        val dl = DownloadedUtils.getDownloadedGuides().map { d -> d.guideId }
        boughtGuides.forEach { guide ->
            val lc = ListItemWidget()
            lc.title = guide.name
            // For example, elementsNr 5 gives "5 " followed by the tours string.
            lc.subtitle = "${guide.elementsNr} ${getString(R.string.tours)}"
            lc.onClickListener = View.OnClickListener {
                navigationController?.navigateToGuideDetailFragment(guide.id, null, true)
            }
            lc.isDownloadedVisible = dl.contains(guide.id)
            model.add(lc)
        }

        // An empty list still gets one row, so the screen shows a message instead of staying
        // blank.
        if (boughtGuides.isEmpty()) {
            model.add(getEmptyWidget(getString(R.string.no_bought_guides)))
        }
        adapter.setModel(model)
        (activity as? BaseActivity)?.hideProgressBar()

    }

    override fun handleMenuItems(menu: Menu) {
        // A single map item is added, and tapping it opens the map of the user's guides.
        MenuUtils.createMenuItem(menu, getString(R.string.menu_map),
                R.drawable.ic_navigation_bar_show_on_map, {
            navigationController?.navigateToMyGuidesMapFragment()
        })
    }

    private fun getEmptyWidget(textStr: String): TextWidget {
        val tw = TextWidget()
        tw.text = textStr
        tw.gravity = Gravity.LEFT
        // Padding values are given in dp, converted to pixels and truncated to whole pixels.
        tw.paddingBottom = ScreenUtils.convertDpToPixel(16f).toInt()
        tw.paddingTop = ScreenUtils.convertDpToPixel(16f).toInt()
        tw.paddingLeft = ScreenUtils.convertDpToPixel(24f).toInt()
        tw.paddingRight = ScreenUtils.convertDpToPixel(12f).toInt()
        tw.textColorRes = R.color.gray_text
        tw.gravity = Gravity.CENTER
        return tw
    }

    override fun createAdapter(): DynamicWidgetListAdapter {
        // Each widget type this fragment puts into a model is registered here for the adapter's
        // mapper.
        val mapper = MapperContext()
        mapper.register(ListCaptionWidget::class.java)
        mapper.register(ListItemWidget::class.java)
        mapper.register(TextWidget::class.java)
        mapper.register(NoDataWidget::class.java)
        return DynamicWidgetListAdapter(activity, mapper)
    }

    companion object {

        fun newInstance(): MyGuidesListFragment {
            return MyGuidesListFragment()
        }
    }

    /**
     * This is always true for this screen.
     */
    override val hasOptionsMenu: Boolean get() {
        return true
    }
}
