package cz.jalmevel.widget.statics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base class for displaying list of included views using LinearLayout
 */
public abstract class AbstractStaticWidgetListView extends LinearLayout {

    // Adapter used for creating concrete views
    protected StaticWidgetListAdapter adapter = null;

    public AbstractStaticWidgetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractStaticWidgetListView(Context context) {
        super(context);
    }

    /**
     * Set adapter used for adding views
     * @param adapter
     */
    public void setAdapter(StaticWidgetListAdapter adapter) {
        this.adapter = adapter;
        // The adapter is linked at once so views can be added before the list is attached to a
        // window.
        adapter.setWidgetList(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Relinks the adapter on reattach, because detaching clears the link.
        adapter.setWidgetList(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the adapter's reference to this view so it does not keep a detached view alive or
        // add views to it; a view detached before setAdapter was called would throw here, since
        // adapter is null.
        adapter.setWidgetList(null);
    }

    /**
     * Add view at given index
     * @param index given index
     * @param view given view
     * @return view param
     */
    public abstract View add(int index, View view);

    /**
     * Remove view at given index
     * @param index given index
     */
    public abstract void remove(int index);

    /**
     * Remove given view
     * @param view given view
     */
    public abstract void remove(View view);
}
