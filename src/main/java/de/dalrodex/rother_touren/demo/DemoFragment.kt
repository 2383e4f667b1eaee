package de.dalrodex.rother_touren.demo

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import de.dalrodex.rother_touren.components.TourViewModel
import de.dalrodex.rother_touren.fragments.BaseDynamicWidgetFragment

/**
 * The adapter stub throws NotImplementedError if called; syncUI only obtains the activity-scoped
 * TourViewModel.
 */
class DemoFragment : BaseDynamicWidgetFragment() {

    override fun createAdapter(): DynamicWidgetListAdapter {
        TODO("not implemented")
    }

    override fun syncUI(activity: FragmentActivity) {
        val tourVM = ViewModelProviders.of(activity).get(TourViewModel::class.java)

    }


}
