package de.dalrodex.rother_touren.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import de.dalrodex.rother_touren.R

import java.lang.ref.WeakReference

object MenuUtils {

    /**
     * Maps a menu item id to its click callback; a callback is dropped once its menu no longer
     * holds its item (the menu was rebuilt) or its activity is destroyed.
     */
    private val map = mutableMapOf<Int, () -> Unit>()
    private val menus = mutableMapOf<Int, WeakReference<Menu>>()

    private fun dropStaleHandlers() {
        menus.filter { (id, menuRef) -> menuRef.get().let { it == null || it.findItem(id) == null || activityOf(it)?.isDestroyed == true } }
                .keys.forEach { map.remove(it); menus.remove(it) }
    }

    private fun activityOf(menu: Menu): Activity? {
        var context = (menu as? MenuBuilder)?.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context as? Activity
    }

    /** Next menu item id to hand out; shared by all item kinds so no two items get the same id. */
    private var nextId = 0

    fun createMenuItem(menu: Menu, title: String, @DrawableRes icon: Int, onClick: () -> Unit, group: Int = 0, showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM, actionView: View? = null): MenuItem {
        // The new callback's key is taken from the shared id counter, so ids run 0, 1, 2 in call
        // order across all created items.
        dropStaleHandlers()
        val id = nextId++
        map[id] = onClick
        menus[id] = WeakReference(menu)
        // The item id is set to the key just assigned, so onItemClicked can look up this item's
        // callback by the id Android reports.
        val menuItem = menu.add(group, id, 0, title)
        menuItem.setShowAsAction(showAs)
        menuItem.setIcon(icon)
        menuItem.actionView = actionView
        return menuItem
    }

    fun createSearchMenuItem(menu: Menu, context: Context, title: String, @DrawableRes icon: Int, filteFunction: (String) -> Unit, group: Int = 0, showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM): MenuItem {
        val searchView = SearchView(context)
        val explainEditText = searchView.findViewById(R.id.search_src_text) as SearchView.SearchAutoComplete
        explainEditText.setTextColor(Color.WHITE)
        explainEditText.setHintTextColor(Color.WHITE)
        (searchView.findViewById(R.id.search_close_btn) as ImageView).setColorFilter(Color.WHITE)
        (searchView.findViewById(R.id.search_button) as ImageView).setColorFilter(Color.WHITE)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(text: String?): Boolean {
                // Null text from the listener is dropped, so the filter function only ever
                // receives a non-null string.
                text?.let { filteFunction.invoke(it) }
                return false
            }
        })
        // The id is taken from the shared id counter, but no callback is stored under it, so
        // onItemClicked returns false for this item.
        return menu.add(group, nextId++, 0, title)
                .apply {
                    setShowAsAction(showAs)
                    setIcon(icon)
                    actionView = searchView
                }
    }

    /**
     * Returns true only when a callback is registered for the id, which lets the caller fall back
     * to other handling otherwise.
     */
    fun onItemClicked(itemId: Int): Boolean {
        map[itemId]?.let {
            it.invoke()
            return true
        }

        return false
    }
}
