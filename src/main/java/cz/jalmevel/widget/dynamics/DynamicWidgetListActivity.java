/*
 * Base activity that lists DynamicWidget rows. onCreate sets the layout, builds the adapter with a
 * mapper context, attaches it to the list view, then creates the model and passes it to the
 * adapter. Subclasses change layout, adapter, model or mapper context by overriding the factory
 * methods.
 */
package cz.jalmevel.widget.dynamics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.jalmevel.utils.R;

public abstract class DynamicWidgetListActivity extends Activity implements AdapterView.OnItemClickListener {

    protected ListView listView;
    protected DynamicWidgetListModel model;
    protected DynamicWidgetListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutResId = getLayoutId();
        setContentView(layoutResId);

        adapter = createAdapter();
        // The adapter starts with its own empty model, so the list can be attached before the real
        // model exists.
        initListView(adapter);

        model = createModel(savedInstanceState);
        // setModel calls notifyDataSetChanged, so the list redraws with the model's rows.
        adapter.setModel(model);
    }

    protected void initListView(final DynamicWidgetListAdapter adapter) {
        // The layout must contain a ListView with id listView, or setting the listener fails.
        this.listView = (ListView) findViewById(R.id.listView);
        this.listView.setOnItemClickListener(this);
        this.listView.setAdapter(adapter);
    }

    protected DynamicWidgetListAdapter createAdapter() {
        return new DynamicWidgetListAdapter(this, createMapperContext());
    }

    protected DynamicWidgetListModel createModel(Bundle state) {
        return new DynamicWidgetListModel();
    }

    protected MapperContext createMapperContext() {
        return new MapperContext();
    }

    protected int getLayoutId() {
        return R.layout.dynamic_widget_list_activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


}
