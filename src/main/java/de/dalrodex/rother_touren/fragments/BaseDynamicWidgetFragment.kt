/*
 * Base for list fragments that show a DynamicWidgetListModel through an adapter. onCreateView
 * inflates the layout, finds the ListView, runs initAdditional, then reloadData, which builds the
 * adapter through the subclass, loads data and attaches it. The scroll position is saved in
 * onPause and restored in onResume. Network failures replace the model with one clickable no-data
 * widget that calls refresh. A missing connection also subscribes to network changes so the list
 * refreshes when the device reconnects.
 */
package de.dalrodex.rother_touren.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.arch.lifecycle.Observer

import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.experimental.IRefreshable
import de.dalrodex.rother_touren.livedata.AppLiveData
import de.dalrodex.rother_touren.livedata.Logger
import de.dalrodex.rother_touren.widgets.dynamics.NoDataWidget

/**
 * Base fragment using DynamicWidgets.
 */
abstract class BaseDynamicWidgetFragment : BaseFragment(), AdapterView.OnItemClickListener {

    /**
     * Set by onLoadData and reset in onDestroyView.
     */
    private var dataLoaded = false

    /**
     * First visible row, captured in onPause and reapplied in onResume so the scroll position
     * survives a return to the fragment.
     */
    var lastPosition: Int = 0
    protected lateinit var listView: ListView
    protected lateinit var adapter: DynamicWidgetListAdapter

    override fun onResume() {
        super.onResume()

        this.listView.setSelection(lastPosition)
    }

    /**
     * createAdapter runs first so the adapter field already holds the new instance when loadData
     * runs; the ListView receives it only afterwards.
     */
    fun reloadData() {
        adapter = createAdapter()
        loadData()
        listView.adapter = adapter
    }

    protected abstract fun createAdapter(): DynamicWidgetListAdapter

    override fun onPause() {
        lastPosition = listView.firstVisiblePosition
        super.onPause()
    }
    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // listView must be assigned before reloadData runs, because reloadData sets the adapter on
        // it.
        rootView = inflater.inflate(getFragmentLayoutId(), container, false)!!
        listView = rootView.findViewById(getFragmentMainListId()) as ListView

        initAdditional()
        reloadData()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.model = DynamicWidgetListModel() // clean up so stale widgets are not displayed
        dataLoaded = false
    }

    override fun onLoadData() {
        super.onLoadData()
        dataLoaded = true
    }

    open fun getFragmentLayoutId(): Int = R.layout.dynamic_base_fragment
    open fun initAdditional() { }

    fun getFragmentMainListId() : Int = R.id.fragment_dynamic_base_listview

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {

    }

    override fun handleNetworkError(msg: String, refreshable: IRefreshable?) {
        Logger.logCrashlytics("BaseDynamicWidgetFragment.handleNetworkError(): $msg")
        val model = DynamicWidgetListModel()
        val noDataWidget = NoDataWidget()
        noDataWidget.setText(getString(R.string.no_internet_and_no_data))
        // Tapping the widget calls refresh; with a null refreshable a tap does nothing.
        noDataWidget.setOnClickListener { refreshable?.refresh() }
        model.add(noDataWidget)
        adapter.model = model
    }

    override fun handleNoInternetError(refreshable: IRefreshable?) {
        val model = DynamicWidgetListModel()
        val noDataWidget = NoDataWidget()
        noDataWidget.setText(getString(R.string.no_internet_and_no_data))
        noDataWidget.setOnClickListener { refreshable?.refresh() }
        model.add(noDataWidget)
        adapter.model = model

        // Only a non-null refreshable starts watching the network.
        refreshable?.let { observeNetworkForRefresh(refreshable) }
    }

    override fun observeNetworkForRefresh(refreshable: IRefreshable) {
        // Dropping earlier observers first keeps repeated calls from stacking several refresh
        // callbacks on this fragment.
        AppLiveData.networkLiveData.removeObservers(this)
        AppLiveData.networkLiveData.observe(this, Observer { connectionInfo ->
            if (connectionInfo != null && connectionInfo.isConnected) {
                Logger.logDebug("Connection refreshed, fetching data for " + this)
                // Clearing the model before refresh removes the no-data widget so it does not stay
                // on screen while new data is fetched.
                adapter.model.clear()
                adapter.notifyDataSetChanged()
                refreshable.refresh()
            } else {
                Logger.logDebug("Connection refreshed, but no internet for " + this)
            }
        })
    }
}
