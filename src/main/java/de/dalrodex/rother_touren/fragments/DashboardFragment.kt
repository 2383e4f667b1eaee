/*
 * Builds the start screen as a list of dynamic widgets. createAdapter registers the widget classes
 * the list can render, and initAdditional strips dividers, clicks and background from the list
 * view. loadData then fills a fresh model with an image framed by two spacers, followed by seven
 * navigation buttons, each carrying an intent to another activity. The button width is worked out
 * once from the display width and shared by all seven buttons. The model reaches the adapter in
 * one assignment at the end.
 */
package de.dalrodex.rother_touren.fragments

import android.graphics.Color
import cz.jalmevel.duslo.widgets.dynamics.DashboardIntentButtonWidget
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext
import de.dalrodex.rother_touren.GuidesActivity
import de.dalrodex.rother_touren.MapActivity
import de.dalrodex.rother_touren.MyGuidesActivity
import de.dalrodex.rother_touren.MyTourenActivity
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.SettingsActivity
import de.dalrodex.rother_touren.WebviewActivity
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.widgets.dynamics.ImageWidget
import de.dalrodex.rother_touren.widgets.dynamics.SpaceWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

class DashboardFragment : BaseDynamicWidgetFragment() {

  /**
   * The four classes registered here are exactly the ones loadData adds to the model, so adding a
   * new widget type there needs a matching register call here.
   */
  override fun createAdapter(): DynamicWidgetListAdapter {
    return DynamicWidgetListAdapter(activity,
        MapperContext().apply {
          register(TextWidget::class.java)
          register(DashboardIntentButtonWidget::class.java)
          register(ImageWidget::class.java)
          register(SpaceWidget::class.java)
        })
  }

  /**
   * Turns the list into a plain stack with no separators between rows and a non-clickable list.
   * The background colour has alpha 00, which makes it fully transparent.
   */
  override fun initAdditional() {
    listView.divider = null
    listView.dividerHeight = 0
    listView.isClickable = false
    listView.setBackgroundColor(Color.parseColor("#00FFFFFF"))
  }

  /**
   * The null check runs after super.loadData and stops the build when no activity is attached,
   * since every step below needs the activity for pixel conversion, strings or intents.
   */
  override fun loadData() {
    super.loadData()
    if(activity == null) return

    val model = DynamicWidgetListModel()

    // toInt truncates the converted value, so 44dp at density 2.625 gives 115.5 pixels and becomes
    // 115.
    val horizontalPaddingPx = DisplayUtils.dpToPx(activity!!, 44F).toInt()

    model.add(SpaceWidget(horizontalPaddingPx))
    model.add(ImageWidget().apply {
      paddingTop = 80
    })
    model.add(SpaceWidget(horizontalPaddingPx))

    // Example: a display 1080px wide at density 2.625 makes the cap 1050px, and 1080 > 1050, so
    // buttons get 1050. A display 720px wide at density 2 has a cap of 800, which is not exceeded,
    // so the width stays -1.
    val dBW = DisplayUtils.getDisplayWidthPx(activity!!)
    val scMaxWidthPx = DisplayUtils.dpToPx(activity!!, 400F)
    // buttons are limited to 400dp on wide displays, otherwise they fill the width
    val buttonWidth = if(dBW > scMaxWidthPx) scMaxWidthPx.toInt() else -1

    // Buttons appear in the order added: guides, my guides, map, my tours, settings, help, info.
    // The ib numbering does not follow that order.
    val ib1Text = getString(R.string.available_guides)
    val ib1Intent = GuidesActivity.intent(activity!!)
    model.add(DashboardIntentButtonWidget(ib1Text, R.drawable.ic_dashboard_books, ib1Intent).apply {
      width = buttonWidth
    })

    val ib0Text = getString(R.string.my_guides)
    val ib0Intent = MyGuidesActivity.intent(activity!!)
    model.add(DashboardIntentButtonWidget(ib0Text, R.drawable.ic_dashboard_myguides, ib0Intent).apply {
      width = buttonWidth
    })

    val ib2Text = getString(R.string.map)
    val ib2Intent = MapActivity.intent(activity!!)
    model.add(DashboardIntentButtonWidget(ib2Text, R.drawable.ic_dashboard_karte, ib2Intent).apply {
      width = buttonWidth
    })

    val ib3Text = getString(R.string.my_tours)
    val ib3Intent = MyTourenActivity.intent(activity!!)
    model.add(DashboardIntentButtonWidget(ib3Text, R.drawable.ic_dashboard_myroutes, ib3Intent).apply {
      width = buttonWidth
    })

    val ib4Text = getString(R.string.title_settings)
    val ib4Intent = SettingsActivity.intent(activity!!)
    model.add(DashboardIntentButtonWidget(ib4Text, R.drawable.ic_dashboard_settings, ib4Intent).apply {
      width = buttonWidth
    })

    // Help and info both open the web view activity, each with its own page address and with the
    // button's string passed again as the third argument.
    val ib5Text = getString(R.string.help)
    val ib5Intent = WebviewActivity.intent(activity!!, "http://api.trailguides.example/hilfe-android.html", getString(R.string.help))
    model.add(DashboardIntentButtonWidget(ib5Text, R.drawable.ic_dashboard_help, ib5Intent).apply {
      width = buttonWidth
    })

    val ib6Text = getString(R.string.info)
    val ib6Intent = WebviewActivity.intent(activity!!, "http://api.trailguides.example/info-android.html", getString(R.string.info))
    model.add(DashboardIntentButtonWidget(ib6Text, R.drawable.ic_dashboard_rother, ib6Intent).apply {
      width = buttonWidth
    })

    // Assigned only after every widget has been added, so the list receives the complete model at
    // once.
    adapter.model = model

  }

}
