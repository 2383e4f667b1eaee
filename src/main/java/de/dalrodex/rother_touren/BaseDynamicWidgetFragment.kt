/*
 * Inflates a layout holding one ListView and fills the list through an adapter that the subclass
 * builds. On view creation it calls initAdditional first, then reloadData. reloadData builds a new
 * adapter via createAdapter, runs loadData and only then attaches the adapter to the list.
 * Destroying the view empties the adapter's model.
 */
package de.dalrodex.rother_touren

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import cz.jalmevel.duslo.ui.fragment.BaseFragment
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel

abstract class BaseDynamicWidgetFragment : BaseFragment(), AdapterView.OnItemClickListener {

    lateinit protected var adapter: DynamicWidgetListAdapter

    lateinit var rootView: View
    lateinit protected var listView: ListView

    private var dataLoaded: Boolean = false

    protected abstract fun createAdapter(): DynamicWidgetListAdapter
    abstract fun initAdditional()

    val fragmentMainListId: Int
        get() = R.id.fragment_dynamic_base_listview

    val fragmentLayoutId: Int
        get() = R.layout.dynamic_base_fragment

    /**
     * The new adapter replaces the old one before loadData runs, because loadData implementations
     * write to adapter.model.
     */
    fun reloadData() {

        adapter = createAdapter()

        loadData()
        listView.adapter = adapter
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(fragmentLayoutId, container, false)!!

        listView = rootView.findViewById(fragmentMainListId) as ListView

        // This runs before any adapter is created, so overrides may touch listView but not
        // adapter.
        initAdditional()
        reloadData()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        adapter.model = DynamicWidgetListModel()
        dataLoaded = false
    }

    override fun onLoadData() {
        super.onLoadData()

        dataLoaded = true
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {

    }

}
