package cz.jalmevel.widget.statics;

import android.app.Activity;
import android.os.Bundle;

import cz.jalmevel.utils.R;

/**
 * Activity that shows a static widget list: the layout given by getLayoutId must hold an
 * {@link AbstractStaticWidgetListView} with the id widgetList. A fresh start fills the list
 * through createWidgets; a recreated activity restores the saved widgets instead.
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

        if (savedInstanceState == null) {
            createWidgets(adapter.getModel());
        } else {
            adapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        adapter.onSaveInstanceState(outState);
    }

    protected StaticWidgetListAdapter createAdapter() {
        return new StaticWidgetListAdapter(this);
    }

    /**
     * Adds the widgets of a fresh start to the model; the default adds none.
     */
    protected void createWidgets(StaticWidgetListModel model) {
    }

    protected abstract int getLayoutId();
}
