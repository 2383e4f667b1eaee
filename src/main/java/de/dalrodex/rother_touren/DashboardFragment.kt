/*
 * Shows the app's start screen as a fixed list of widgets: spacing, a logo image and seven
 * labelled icon buttons, some of which open other screens. The adapter is set up to render the
 * four widget kinds used here. The list is styled to look like a plain page. loadData builds the
 * whole model in one pass, without background work.
 */
package de.dalrodex.rother_touren

import android.graphics.Color

import cz.jalmevel.duslo.widgets.dynamics.DashboardIntentButtonWidget
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.ImageWidget
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.widgets.dynamics.SpaceWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

class DashboardFragment : BaseDynamicWidgetFragment() {

    override fun createAdapter(): DynamicWidgetListAdapter {
        // Each widget class placed in the model must be registered here, and these four cover
        // every widget that loadData adds.
        val mc = MapperContext()
        mc.register(TextWidget::class.java)
        mc.register(DashboardIntentButtonWidget::class.java)
        mc.register(ImageWidget::class.java)
        mc.register(SpaceWidget::class.java)

        val adapter = DynamicWidgetListAdapter(activity, mc)
        return adapter
    }

    override fun initAdditional() {
        listView.setDivider(null)
        listView.dividerHeight = 0
        listView.isClickable = false
        // An alpha of 00 makes the background fully transparent, so whatever lies behind the list
        // shows through.
        listView.setBackgroundColor(Color.parseColor("#00FFFFFF"))
    }

    override fun loadData() {
        super.loadData()

        val model = DynamicWidgetListModel()

        // 44 dp is converted to whole pixels for the gap above the logo, and the same gap follows
        // the logo.
        val topSpace = DisplayUtils.dpToPx(activity!!, 44f).toInt()
        model.add(SpaceWidget(topSpace))
        model.add(ImageWidget(0, R.drawable.logo_dashboard, null))

        val bottomSpace = DisplayUtils.dpToPx(activity!!, 44f).toInt()
        model.add(SpaceWidget(bottomSpace))

        val listIntent = GuidesActivity.intent(activity!!)
        model.add(DashboardIntentButtonWidget("Verfugbare guides", R.drawable.ic_dashboard_books, listIntent))
        // This button is built with a null intent instead of a target screen, as are the Meine
        // Touren and Einstellungen buttons below.
        model.add(DashboardIntentButtonWidget("Meine guides", R.drawable.ic_dashboard_myguides, null))
        val mapIntent = MapActivity.intent(activity!!)
        model.add(DashboardIntentButtonWidget("Karte", R.drawable.ic_dashboard_karte, mapIntent))

        model.add(DashboardIntentButtonWidget("Meine Touren", R.drawable.ic_dashboard_myroutes, null))
        model.add(DashboardIntentButtonWidget("Einstellungen", R.drawable.ic_dashboard_settings, null))

        val helpIntent = WebviewActivity.intent(activity!!, "https://www.app-vendor.example/static/help-android.html", "Hilfe")
        model.add(DashboardIntentButtonWidget("Hilfe", R.drawable.ic_dashboard_help, helpIntent))

        val infoIntent = WebviewActivity.intent(activity!!, "https://www.app-vendor.example/static/terms-android.html", "Info")
        model.add(DashboardIntentButtonWidget("Info", R.drawable.ic_dashboard_rother, infoIntent))

        adapter.model = model
    }
}
