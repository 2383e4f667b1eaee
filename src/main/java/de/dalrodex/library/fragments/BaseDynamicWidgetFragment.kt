/*
 * Base fragment showing a ListView of dynamic widgets through an adapter made by the subclass. It
 * keeps the scroll position across pause and resume. On network errors it swaps the list for a
 * single retry widget. onCreateView inflates the layout and finds the list, then calls
 * initAdditional and reloadData, which builds a fresh adapter and runs loadData before attaching
 * it. After a no-internet error the fragment watches the shared network LiveData and refreshes
 * once a connection appears.
 */
package de.dalrodex.library.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.lifecycle.Observer
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import de.dalrodex.library.R
import de.dalrodex.library.experimental.IRefreshable
import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.ConnectionInfo
import de.dalrodex.library.livedata.Logger
import de.dalrodex.library.widgets.dynamics.NoDataWidget

abstract class BaseDynamicWidgetFragment : BaseFragment(), AdapterView.OnItemClickListener {

    lateinit var rootView: View
    protected lateinit var listView: ListView
    protected lateinit var adapter: DynamicWidgetListAdapter
    /**
     * First visible row saved in onPause and restored in onResume; as a fragment field it outlives
     * a recreated view.
     */
    var lastPosition: Int = 0
    /**
     * Set true in onLoadData and false in onDestroyView.
     */
    private var dataLoaded: Boolean = false

    override fun onResume() {
        super.onResume()
        listView.setSelection(lastPosition)

    }

    fun getFragmentMainListId(): Int = R.id.fragment_dynamic_base_listview
    /**
     * A subclass layout must still contain the list id from getFragmentMainListId, or the lookup
     * in onCreateView throws.
     */
    open val fragmentLayoutId: Int = R.layout.dynamic_base_fragment

    /**
     * The new adapter is stored before loadData runs, so code reached from loadData that uses the
     * adapter field works on the new one.
     */
    fun reloadData() {
        adapter = createAdapter()
        loadData()
        listView.adapter = adapter
    }

    override fun onPause() {
        lastPosition = listView.firstVisiblePosition
        super.onPause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(fragmentLayoutId, container, false)

        listView = rootView.findViewById<ListView>(getFragmentMainListId())!!

        // initAdditional runs first, so subclass setup is done before createAdapter and loadData.
        initAdditional()
        reloadData()

        return rootView
    }

    open fun initAdditional(){ }

    protected abstract fun createAdapter(): DynamicWidgetListAdapter


    override fun onItemClick(adapterView: AdapterView<*>, p1: View, position: Int, p3: Long) {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Replaces the model with an empty one; the adapter outlives the destroyed view.
        adapter.setModel(DynamicWidgetListModel())
        dataLoaded = false
    }

    override fun onLoadData() {
        super.onLoadData()
        dataLoaded = true
    }

    /**
     * Shows one NoDataWidget whose click calls refresh; unlike handleNoInternetError it does not
     * start watching the network.
     */
    override fun handleNetworkError(msg: String, refreshable: IRefreshable?) {
        Logger.logCrashlytics("BaseDynamicWidgetFragment.handleNetworkError(): " + msg)
        var model = DynamicWidgetListModel()
        var widget = NoDataWidget()
        widget.text = getString(R.string.no_internet_and_no_data)
        widget.onClickListener = View.OnClickListener {
            refreshable?.refresh()
        }
        model.add(widget)
        adapter.setModel(model)
    }

    override fun handleNoInternetError(refreshable: IRefreshable?) {
        var model = DynamicWidgetListModel()
        var widget = NoDataWidget()
        widget.text = getString(R.string.no_internet_and_no_data)
        widget.onClickListener = View.OnClickListener {
            refreshable?.refresh()
        }
        model.add(widget)
        adapter.setModel(model)
        refreshable?.let { observeNetworkForRefresh(it) }
    }

    override fun observeNetworkForRefresh(refreshable: IRefreshable) {
        // Removing earlier observers first keeps repeated calls from stacking observers that would
        // each refresh on a reconnect.
        AppLiveData.networkLiveData.removeObservers(this)
        AppLiveData.networkLiveData.observe(this, Observer<ConnectionInfo> {
            // A null ConnectionInfo counts as offline. On connect the retry widget is cleared
            // before refresh, and the observer stays registered, so every later reconnect
            // refreshes again.
            if (it?.isConnected == true) {
                Logger.logDebug("Connection refreshed, fetching data for " + this@BaseDynamicWidgetFragment)
                adapter.model.clear()
                adapter.notifyDataSetChanged()
                refreshable.refresh()
            } else {
                Logger.logDebug("Connection refreshed, but no internet for " + this@BaseDynamicWidgetFragment)
            }
        })

    }

}
