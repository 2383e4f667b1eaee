/*
 * Builds the dashboard as a dynamic widget list. createAdapter registers the widget types, and
 * initAdditional removes the list's dividers, click handling and background. loadData then fills a
 * model with spacers, an image and intent buttons for the app's sections, and hands it to the
 * adapter. Optional buttons appear only when their string resources are non-blank, and every
 * button gets the same width, computed from the display.
 */
package de.dalrodex.library.fragments

import android.graphics.Color

import cz.jalmevel.duslo.widgets.dynamics.DashboardIntentButtonWidget
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.library.GuidesActivity
import de.dalrodex.library.MapActivity
import de.dalrodex.library.MyGuidesActivity
import de.dalrodex.library.MyTourenActivity
import de.dalrodex.library.R
import de.dalrodex.library.SettingsActivity
import de.dalrodex.library.WebviewActivity
import de.dalrodex.library.utils.DisplayUtils
import de.dalrodex.library.widgets.dynamics.ImageWidget
import de.dalrodex.library.widgets.dynamics.SpaceWidget
import de.dalrodex.library.widgets.dynamics.TextWidget

class DashboardFragment : BaseDynamicWidgetFragment() {
    /**
     * Registers each widget class that loadData puts into the model: text, intent button, image
     * and spacer.
     */
    protected override fun createAdapter(): DynamicWidgetListAdapter {
        val context = MapperContext()
        context.register(TextWidget::class.java)
        context.register(DashboardIntentButtonWidget::class.java)
        context.register(ImageWidget::class.java)
        context.register(SpaceWidget::class.java)

        return DynamicWidgetListAdapter(activity, context)
    }

    override fun initAdditional() {
        listView.setDivider(null)
        listView.setDividerHeight(0)
        listView.setClickable(false)
        // An alpha of 00 makes the background fully transparent, so whatever is behind the list
        // shows through.
        listView.setBackgroundColor(Color.parseColor("#00FFFFFF"))
    }

    override fun loadData() {
        super.loadData()

        // A detached fragment has no activity, and returning here keeps every activity!! below
        // from throwing.
        if (activity == null) {
            return
        }

        val model = DynamicWidgetListModel()

        //top space
        val topSpace: Int = DisplayUtils.dpToPx(activity!!, 44f).toInt()
        model.add(SpaceWidget(topSpace))

        val imageWidget: ImageWidget = ImageWidget()
        imageWidget.paddingTop = 80
        model.add(imageWidget)

        //mid space
        val midSpace: Int = DisplayUtils.dpToPx(activity!!, 44f).toInt()
        model.add(SpaceWidget(midSpace))

        //buttons. set max width on large displays
        var width: Int = -1
        val maxWidth: Float = 400f
        // Compares the display width in pixels with 400dp in pixels. If 400dp comes to 1200px, a
        // 1440px-wide display caps the buttons at 1200, while a 1080px-wide one keeps -1.
        if (DisplayUtils.getDisplayWidthPx(activity!!).toFloat() > DisplayUtils.dpToPx(activity!!, maxWidth))
            width = DisplayUtils.dpToPx(activity!!, maxWidth).toInt()

        // The four main buttons are added in a fixed order: available guides, my guides, map, my
        // tours.
        val w1: DashboardIntentButtonWidget = DashboardIntentButtonWidget(getString(R.string.available_guides),
                R.drawable.ic_dashboard_books,
                GuidesActivity.intent(activity!!)
        )
        w1.width = width
        model.add(w1)

        val w2: DashboardIntentButtonWidget = DashboardIntentButtonWidget(getString(R.string.my_guides),
                R.drawable.ic_dashboard_myguides,
                MyGuidesActivity.intent(activity!!)
        )
        w2.width = width
        model.add(w2)

        val w3: DashboardIntentButtonWidget = DashboardIntentButtonWidget(getString(R.string.map),
                R.drawable.ic_dashboard_karte,
                MapActivity.intent(activity!!)
        )
        w3.width = width
        model.add(w3)

        val w4: DashboardIntentButtonWidget = DashboardIntentButtonWidget(getString(R.string.my_tours),
                R.drawable.ic_dashboard_myroutes,
                MyTourenActivity.intent(activity!!)
        )

        w4.width = width
        model.add(w4)

        //optional anniversary guides, if group set
        val anniversaryGuidesGroup: String = getString(R.string.anniversary_guides_group)
        if (!anniversaryGuidesGroup.isBlank()) {
            val w: DashboardIntentButtonWidget = DashboardIntentButtonWidget(
                    getString(R.string.anniversary_guides),
                    R.drawable.ic_dashboard_books,
                    GuidesActivity.intent(activity!!, anniversaryGuidesGroup)
            )
            w.width = width
            model.add(w)
        }

        //settings
        val w5: DashboardIntentButtonWidget = DashboardIntentButtonWidget(getString(R.string.title_settings),
                R.drawable.ic_dashboard_settings,
                SettingsActivity.intent(activity!!)
        )
        w5.width = width
        model.add(w5)


        //optional help, if url set
        val helpUrl: String = getString(R.string.help_url)
        if (!helpUrl.isBlank()) {
            val w: DashboardIntentButtonWidget = DashboardIntentButtonWidget(getString(R.string.help),
                    R.drawable.ic_dashboard_help,
                    WebviewActivity.intent(activity!!, helpUrl, getString(R.string.help))
            )
            w.width = width
            model.add(w)
        }

        //optional info, if url set
        val infoUrl: String = getString(R.string.info_url)
        if (!infoUrl.isBlank()) {
            val w7: DashboardIntentButtonWidget = DashboardIntentButtonWidget(getString(R.string.info),
                    R.drawable.ic_dashboard_info,
                    WebviewActivity.intent(activity!!, infoUrl, getString(R.string.info))
            )
            w7.width = width
            model.add(w7)
        }


        // The model reaches the adapter in one call, only after every widget has been added.
        adapter.setModel(model)
    }

}
