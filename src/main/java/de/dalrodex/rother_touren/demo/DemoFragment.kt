/*
 * Fragment built on BaseDynamicWidgetFragment whose syncUI gets the TourViewModel scoped to the
 * host activity.
 */
package de.dalrodex.rother_touren.demo

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import de.dalrodex.library.components.TourViewModel
import de.dalrodex.library.fragments.BaseDynamicWidgetFragment

class DemoFragment : BaseDynamicWidgetFragment() {

    override fun createAdapter(): DynamicWidgetListAdapter {
        TODO("not implemented")
    }

    override fun syncUI(activity: FragmentActivity) {
        // Because the ViewModel is scoped to the activity, fragments of that activity share this
        // instance.
        val tourVM = ViewModelProviders.of(activity).get(TourViewModel::class.java)

    }


}
