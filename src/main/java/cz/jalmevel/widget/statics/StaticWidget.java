/*
 * Base class for a widget shown as one row of a StaticWidgetListAdapter. The adapter first assigns
 * itself through setAdapter. It then takes the view from getView, stores it in view, and calls
 * onViewCreated followed by redraw. Subclasses override these hooks and getViewLayoutId. The only
 * state carried through instance state is the visibility flag.
 */
package cz.jalmevel.widget.statics;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Random;

public class StaticWidget {

    /**
     * When true, each widget's view gets a random opaque background colour, which makes row bounds
     * visible.
     */
    public static boolean DEBUG = false;

    protected boolean visible = true; // widget is visible by default
    protected StaticWidgetListAdapter adapter;
    protected StaticWidgetListModel model;
    protected View view;

    /**
     * Also caches the adapter's model, so subclasses can reach the other widgets in the list.
     */
    protected void setAdapter(StaticWidgetListAdapter adapter) {
        this.adapter = adapter;
        this.model = adapter.getModel();
    }

    public void onViewCreated() {
        if (DEBUG) {
            Random rnd = new Random();
            int color = Color.argb(255, 
                                   rnd.nextInt(256), 
                                   rnd.nextInt(256), 
                                   rnd.nextInt(256));

            view.setBackgroundColor(color);
        }
    }

    /**
     * Clearing view makes the adapter build a new view the next time this widget is added.
     */
    public void onViewDestroyed() {
        this.view = null;
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("widget_visible", visible);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A bundle without this key restores false, which hides the widget.
        this.visible = savedInstanceState.getBoolean("widget_visible");
    }

    public View getView(Context context, LayoutInflater layoutInflater) {
        return layoutInflater.inflate(getViewLayoutId(), null);
    }

    /**
     * Requires view to be set. setVisible alone changes nothing on screen until redraw runs.
     */
    public void redraw() {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public Context getContext() {
        return adapter.context;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Subclasses must override this, since -1 is not a valid layout resource for getView to
     * inflate.
     */
    public int getViewLayoutId() {
        return -1;
    }
}
