package de.dalrodex.library.utils

import android.content.Context
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.SearchView

import de.dalrodex.library.R

object MenuUtils {

    /**
     * Ids are shared by every menu built through this object and are never removed, so handlers
     * from earlier menus stay registered.
     */
    private val map = linkedMapOf<Int, () -> Unit>()

    fun createMenuItem(
        menu: Menu,
        title: String,
        icon: Int,
        onClick: () -> Unit,
        group: Int = 0,
        showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM,
        actionView: View? = null
    ): MenuItem {

        // Ids are the map size at insertion, so they run 0, 1, 2 as long as nothing is ever
        // removed.
        val id = map.size

        map[id] = onClick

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
        val id = map.size

        map[id] = {}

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
