/*
 * Fetches all guides once, gives each a type derived from its tags, sorts them by name and shows
 * them as captioned groups in a dynamic widget list, with a map toggle in the options menu.
 * loadDataSync fills the guides field, showDialog reports whether that is still pending, and
 * showDataOnUiThread reads the same field to build the model. Tapping a guide opens its detail
 * fragment on the back stack, while the menu item swaps in the map fragment.
 */
package de.dalrodex.rother_touren

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.network.Guide
import de.dalrodex.rother_touren.network.RestClientObject
import de.dalrodex.rother_touren.network.enums.GuideType
import de.dalrodex.rother_touren.widgets.dynamics.ListCaptionWidget
import de.dalrodex.rother_touren.widgets.dynamics.ListItemWidget

class GuidesListFragment : BaseDWwithDialogFragment<DynamicWidgetListModel, DynamicWidgetListAdapter>() {

    /**
     * Null until a fetch yields a body; it stays null after a null body, so the next loadDataSync
     * fetches again.
     */
    private var guides: List<Guide>? = null

    override fun showDialog(): Boolean {
        return guides == null
    }

    override fun loadDataSync() {
        if (guides == null) {
            val call = RestClientObject.client.getGuides()
            // Blocking call; a null body leaves guides null and the steps below do nothing.
            guides = call.execute().body()
            guides?.forEach {
                it.type = GuideType.getTypeFromTags(it.tags)
            }
            // Sorting after typing keeps each group below in name order.
            guides = guides?.sortedBy { it.name }
        }
    }

    override fun showDataOnUiThread(model: DynamicWidgetListModel) {

        // Groups
        val groups = listOf("Wander-Guides", "Rodel-Guides", "Skitouren-Guides", "Schneeschuh-Guides")

        // A guide whose type title matches none of these four is not shown; each group scans the
        // whole list once.
        for (group in groups) {
            val guidesMatchingGroup = mutableListOf<Guide>()
            guides?.forEach {
                if (GuideType.getTitleForGuideType(it.type) == group) guidesMatchingGroup.add(it)
            }

            if (guidesMatchingGroup.isNotEmpty()) {
                // caption

                val caption = ListCaptionWidget()
                caption.setLeftText(group)
                // For example, three guides whose type title is "Rodel-Guides" give a caption
                // "Rodel-Guides" with right text "3", followed by three items.
                caption.setRightText("${guidesMatchingGroup.size}")
                model.add(caption)

                // items
                guidesMatchingGroup.forEach { guide ->
                    val item = ListItemWidget()
                    item.setTitle(guide.name)
                    item.setSubtitle("${guide.elementIds.size} Touren")
                    item.setOnClickListener {
                        val frag = GuideDetailFragment.newInstance(guide.id)
                        // Added to the back stack so Back returns to this list.
                        fragmentManager!!.beginTransaction()
                            .replace(R.id.container, frag, frag.tag)
                            .addToBackStack(frag.tag)
                            .commit()
                    }
                    model.add(item)
                }
            }
        }
    }

    override fun createAdapter(): DynamicWidgetListAdapter {
        // Create mapper context
        val mapperContext = MapperContext()
        // Registers the two widget types that showDataOnUiThread adds to the model.
        mapperContext.register(ListCaptionWidget::class.java)
        mapperContext.register(ListItemWidget::class.java)

        return DynamicWidgetListAdapter(activity, mapperContext)
    }

    override fun initAdditional() {}

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Id 1800 is matched in onOptionsItemSelected.
        val addItem = menu.add(Menu.NONE, 1800, 0, getString(R.string.menu_map))
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        addItem.setIcon(R.drawable.ic_action_map)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1800 -> {
                // Not added to the back stack, so Back does not reverse this swap.
                fragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.container, GuidesMapFragment(), "GuidesMapFragment")
                    ?.commit()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
