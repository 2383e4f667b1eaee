package de.dalrodex.library.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SearchView

import de.dalrodex.library.R

import java.lang.ref.WeakReference

object MenuUtils {

    /**
     * Ids are shared by every menu built through this object; a handler is dropped once its menu
     * no longer holds its item (the menu was rebuilt) or its activity is destroyed.
     */
    private val map = linkedMapOf<Int, () -> Unit>()
    private val menus = linkedMapOf<Int, WeakReference<Menu>>()

    private fun dropStaleHandlers() {
        menus.filter { (id, menuRef) -> menuRef.get().let { it == null || it.findItem(id) == null || activityOf(it)?.isDestroyed == true } }
            .keys.forEach { map.remove(it); menus.remove(it) }
    }

    private fun activityOf(menu: Menu): Activity? {
        var context = (menu as? MenuBuilder)?.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context as? Activity
    }

    fun createMenuItem(
        menu: Menu,
        title: String,
        icon: Int,
        onClick: () -> Unit,
        group: Int = 0,
        showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM,
        actionView: View? = null
    ): MenuItem {

        // Ids are the smallest ones no handler holds, so they run 0, 1, 2 and are reused once
        // their handlers are dropped.
        dropStaleHandlers()
        val id = (0..map.size).first { it !in map }

        map[id] = onClick
        menus[id] = WeakReference(menu)

        return menu.add(group, id, 0, title).apply {
            setShowAsAction(showAs)
            setIcon(icon)
            setActionView(actionView)
        }
    }

    fun createSearchMenuItem(
        menu: Menu,
        context: Context,
        title: String,
        icon: Int,
        filteFunction: (query: String) -> Unit,
        group: Int = 0,
        showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM,
    ): MenuItem {

        val searchView = SearchView(context)

        val editext: SearchView.SearchAutoComplete = searchView
            .findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
        editext.setTextColor(Color.WHITE)
        editext.setHintTextColor(Color.WHITE)

        val closeIcon = searchView.findViewById<ImageView>(R.id.search_close_btn)
        closeIcon!!.setColorFilter(Color.WHITE)

        val searchIcon = searchView.findViewById<ImageView>(R.id.search_button)
        searchIcon!!.setColorFilter(Color.WHITE)


        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextChange(newText: String?): Boolean {
                // Filters on every keystroke; a null text is ignored.
                newText?.let { filteFunction.invoke(it) }

                // False leaves default SearchView handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {

                return false
            }
        })


        // The search item reserves the next id with an empty handler, so the following
        // createMenuItem gets a distinct id.
        dropStaleHandlers()
        val id = (0..map.size).first { it !in map }

        map[id] = {}
        menus[id] = WeakReference(menu)

        return menu.add(group, id, 0, title).apply {
            setShowAsAction(showAs)
            setIcon(icon)
            setActionView(searchView)
        }
    }

    fun onItemClicked(itemId: Int): Boolean {

        // An unknown id returns false so the caller can pass the click on.
        val function = map[itemId]

        return if (function != null) {
            function.invoke()
            true
        } else {
            false
        }

    }
}
