package cz.jalmevel.widget.statics;

import android.app.Activity;
import android.os.Bundle;

import cz.jalmevel.utils.R;

/**
 * Activity that shows a static widget list: the layout given by getLayoutId must hold an
 * {@link AbstractStaticWidgetListView} with the id widgetList. Every start, a recreated activity
 * too, fills the list through createWidgets: the library widgets take constructor arguments, so
 * the adapter cannot rebuild them from a saved state.
 */
public abstract class StaticWidgetListActivity extends Activity {

    protected AbstractStaticWidgetListView widgetList;
    protected StaticWidgetListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        widgetList = (AbstractStaticWidgetListView) findViewById(R.id.widgetList);
        adapter = createAdapter();
        widgetList.setAdapter(adapter);

        createWidgets(adapter.getModel());
    }

    protected StaticWidgetListAdapter createAdapter() {
        return new StaticWidgetListAdapter(this);
    }

    /**
     * Adds the widgets to the model; the default adds none.
     */
    protected void createWidgets(StaticWidgetListModel model) {
    }

    protected abstract int getLayoutId();
}
