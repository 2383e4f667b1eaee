package de.dalrodex.rother_touren

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle

import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.network.Route
import de.dalrodex.rother_touren.widgets.dynamics.ListCaptionWidget
import de.dalrodex.rother_touren.widgets.dynamics.ListItemWidget

/**
 * Shows list of all tours
 */

@SuppressLint("ValidFragment")
class ToursListFragment(private val routes: List<Route>) : BaseDWwithDialogFragment() {

    override fun initAdditional() {

    }

    override fun showDialog(): Boolean {
        return false
    }

    override fun loadDataSync() {
    }

    override fun showDataOnUiThread(model: DynamicWidgetListModel) {
        routes.forEach { route ->
            val distanceKm = "%.1f km".format(route.distance.toFloat() / 1000) // 1 km => 1000 m
            // Takes the segment after the first "/" of the first tag containing "@author"; it is
            // null when no such tag exists or when that tag has no "/".
            val user = route.tags.firstOrNull { tag -> tag.contains("@author") }?.split("/")?.getOrNull(1)
            val difficultyDrawable = when {
                // Checked in order red, black, blue, so a route tagged with several colours gets
                // the first match; untagged routes get the gray background.
                route.tags.any { it.contains("schwierigkeit_rot") } -> R.color.dotRed
                route.tags.any { it.contains("schwierigkeit_schwarz") } -> R.color.dotBlack
                route.tags.any { it.contains("schwierigkeit_blau") } -> R.color.dotBlue
                else -> R.color.gray_background
            }
            val item = ListItemWidget()
            item.title = route.name
            item.subtitle = "Entfernung ???"
            item.dotColorRes = difficultyDrawable
            // Duration is in seconds; 5430 s gives h = 1 and m = "30", shown as "1:30 h".
            val h = route.duration / 3600
            val m = "%02d".format((route.duration % 3600) / 60)
            item.timeString = "$h:$m h"
            item.elevationString = "${route.altUp.toInt()} hm"
            item.lengthString = distanceKm
            item.tagString = getThirdLine(route)
            item.setOnClickListener {
                val frag = TourDetailFragment.newInstance(route.id)
                // Replacing the container and adding to the back stack lets Back return to this
                // list.
                fragmentManager!!.beginTransaction()
                    .replace(R.id.container, frag, frag.tag)
                    .addToBackStack(frag.tag)
                    .commit()
            }
            model.add(item)
        }
    }

    override fun createAdapter(): DynamicWidgetListAdapter {
        val mapperContext = MapperContext()
        mapperContext.register(ListCaptionWidget::class.java)
        mapperContext.register(ListItemWidget::class.java)
        return DynamicWidgetListAdapter(activity as Context, mapperContext)
    }

    // Builds a string of icon glyphs for the feature tags of a route
    private fun getThirdLine(r: Route): String {
        var ret = ""
        r.tags.forEach { tag ->
            val splitted = tag.split("/").dropLastWhile { it.isEmpty() }
            // Only the segment after the first "/" is checked; a tag without one adds nothing.
            // One tag can add several glyphs, in the order of the route's tags.
            if (splitted.size < 2) return@forEach
            if (splitted[1].contains("einkehr")) {
                ret += 0xf043.toChar().toString()
            }
            if (splitted[1].contains("publictransport")) {
                ret += 0xf038.toChar().toString()
            }
            if (splitted[1].contains("kinderfreundlich")) {
                ret += 0xf037.toChar().toString()
            }
        }
        return ret
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("Tours")
    }
}
