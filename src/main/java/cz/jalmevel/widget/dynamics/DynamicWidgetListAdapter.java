/*
 * List adapter that leaves each row's view to its DynamicWidget. Rows come from a
 * DynamicWidgetListModel, and view types come from MapperContext by widget class. Recycled rows
 * keep their ViewHolder in the view tag, and map rebinds it on every call.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public class DynamicWidgetListAdapter extends BaseAdapter {

    private static final String TAG = DynamicWidgetListAdapter.class.getSimpleName();

    protected Context context;
    protected MapperContext mapperContext;
    protected DynamicWidgetListModel model;
    protected Map<String, Object> parameters;

    protected LayoutInflater mInflater;

    public DynamicWidgetListAdapter(Context context, MapperContext mapperContext) {

        this.parameters = new HashMap<>();
        // Widgets get the application context, while the inflater below uses the context passed
        // in.
        this.context = context.getApplicationContext();
        this.mapperContext = mapperContext;
        // An empty model keeps getCount and getView working before setModel is called.
        this.model = new DynamicWidgetListModel();
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to be in 0 to this count minus one, so
        // every widget class in the model must be registered.
        return mapperContext.getRegisteredCount();
    }

    @Override
    public int getItemViewType(int position) {
        Class itemClass = model.get(position).getClass();
        return mapperContext.getViewMapperType(itemClass);
    }

    @Override
    public DynamicWidget<?> getItem(int position) {
        return model.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are widget ids, so the list tracks rows by id.
        return model.getId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = getViewx(position, convertView, parent);

        return view;
    }

    public View getViewx(int position,
                         View convertView,
                         ViewGroup parent) {

        DynamicWidget item = model.get(position);

        // A non-recycled row builds a new view every time, and convertView is ignored.
        if (!item.isRecycleView()) {
            return item.getView(context, mInflater);
        }

        View v = convertView;
        ViewHolder holder;

        // A new view gets a holder stored in its tag; a reused one takes that holder back, which
        // works because ListView only passes views of the same type.
        if (v == null) {

            v = item.inflate(mInflater);
            holder = item.createViewHolder(v);
            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();

        }

        // Binding runs for new and reused views, so a reused holder is refilled with this widget's
        // data.
        item.map(context, mapperContext, holder);

        return v;
    }

    public void setModel(DynamicWidgetListModel model) {
        this.model = model;
        notifyDataSetChanged();
    }

    public DynamicWidgetListModel getModel() {
        return model;
    }
}
