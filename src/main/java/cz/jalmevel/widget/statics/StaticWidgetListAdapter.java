/*
 * Keeps an ordered list of StaticWidget objects and mirrors each insertion and removal into an
 * AbstractStaticWidgetListView at the same position. Widgets get their view lazily on add. Removal
 * either keeps that view for reinsertion or destroys it. The adapter also saves and restores the
 * whole list through a Bundle, recreating widgets by class name, and forwards drag swaps from a
 * draggable list view to its StaticWidgetListModel. setWidgetList must be called before any add,
 * remove or save, because each of them uses widgetList.
 */
package cz.jalmevel.widget.statics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.jalmevel.util.EmptinessChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StaticWidgetListAdapter {

    // ====================================================================================
    // interface -> SwappedListener

    public interface SwappedListener {

        void onSwap();
    }

    // ====================================================================================
    // class -> StaticWidgetListAdapter

    protected Context context;
    /**
     * Created in the constructor and bound to this adapter. Widgets reach it through setAdapter.
     */
    private StaticWidgetListModel model;
    private AbstractStaticWidgetListView widgetList;
    private List<StaticWidget> widgets;
    private LayoutInflater inflater;
    private SwappedListener swapListener;
    
    public StaticWidgetListAdapter(Context context) {
        this.widgets = new ArrayList<StaticWidget>();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.model = new StaticWidgetListModel(this);
    }

    /**
     * Only a draggable list view gets a swap listener, so other list views never report swaps.
     */
    protected void setWidgetList(AbstractStaticWidgetListView view) {
        this.widgetList = view;

        if (widgetList instanceof DraggableStaticWidgetListView) {
            DraggableStaticWidgetListView draggableWidgetList = (DraggableStaticWidgetListView) widgetList;
            draggableWidgetList.setOnViewSwapListener(new DraggableStaticWidgetListView.OnViewSwapListener() {

                @Override
                public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                    // Moves both widgets in the list and in the view, then tells the optional
                    // SwappedListener.
                    model.swap(firstPosition, secondPosition);

                    if (swapListener != null) {
                        swapListener.onSwap();
                    }
                }
                
            });
        }
    }

    public void setSwapListener(SwappedListener swapListener) {
        this.swapListener = swapListener;
    }

    public StaticWidgetListModel getModel() {
        return model;
    }

    public StaticWidget get(int position) {
        return widgets.get(position);
    }

    public int indexOf(StaticWidget widget) {
        return widgets.indexOf(widget);
    }

    public boolean isEmpty() {
        return widgets.isEmpty();
    }

    public int size() {
        return widgets.size();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        List<String> keys = new ArrayList<String>();
        Bundle widgetListBundle = new Bundle();

        // Saves each widget under its index as a string key, so three widgets give "0", "1" and
        // "2". The key array is stored too, so restore keeps the order.
        for (int i = 0; i < size(); i++) {
            StaticWidget widget = get(i);
            Bundle widgetBundle = new Bundle();
            // The class name lets createWidget rebuild the widget by reflection.
            widgetBundle.putString("WidgetName", widget.getClass().getName());
            widget.onSaveInstanceState(widgetBundle);
            String key = String.valueOf(i);
            widgetListBundle.putBundle(key, widgetBundle);
            keys.add(key);
        }

        widgetListBundle.putStringArray("WidgetKeys", keys.toArray(new String[keys.size()]));
        // Keying by the list view's id lets several adapters share one saved Bundle, provided
        // their list views have distinct ids.
        savedInstanceState.putBundle("WidgetList" + widgetList.getId(), widgetListBundle);
    }

    /**
     * A null Bundle leaves the current widgets untouched. Otherwise they are all removed, even
     * when nothing was saved for this list.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drops current widgets and removes their views from widgetList.
            for (Iterator<StaticWidget> it = iterator(); it.hasNext();) {
                it.next();
                it.remove();
            }
            Bundle widgetListBundle = savedInstanceState.getBundle("WidgetList" + widgetList.getId());

            if (widgetListBundle != null) {
                String[] keys = widgetListBundle.getStringArray("WidgetKeys");

                if (EmptinessChecker.isNotEmpty(keys)) {
                    for (String key : keys) {
                        Bundle widgetBundle = widgetListBundle.getBundle(key);

                        if (widgetBundle != null) {
                            // Only what onSaveInstanceState wrote comes back. Everything else
                            // starts from the no-argument constructor.
                            StaticWidget widget = createWidget(widgetBundle.getString("WidgetName"));
                            widget.onRestoreInstanceState(widgetBundle);
                            add(widget);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Attaches the widget and builds its view only if it has none, so a widget removed without
     * destroy keeps its view when re-added. position must be between 0 and size() inclusive;
     * otherwise widgets.add throws before the view is inserted.
     */
    public void add(int position, StaticWidget widget) {
        widget.setAdapter(this);

        if (widget.view == null) {
            widget.view = widget.getView(context, inflater);
            widget.onViewCreated();
            widget.redraw();
        }

        widgets.add(position, widget);
        widgetList.add(position, widget.view);
    }

    public void add(StaticWidget widget) {
        add(widgets.size(), widget);
    }

    public StaticWidget remove(StaticWidget widget) {
        return remove(widget, true);
    }

    /**
     * The view is removed even if the widget is not in the list, and the method then returns null.
     */
    public StaticWidget remove(StaticWidget widget, boolean destroy) {
        if (widget.view != null) {
            widgetList.remove(widget.view);

            if (destroy) {
                widget.onViewDestroyed();
            }
        }

        boolean removed = widgets.remove(widget);
        return removed ? widget : null;
    }

    public StaticWidget remove(int position, boolean destroy) {
        return remove(widgets.get(position), destroy);
    }

    /**
     * Unlike remove(StaticWidget), this keeps the widget's view, so it can be re-added without
     * being inflated again.
     */
    public StaticWidget remove(int position) {
        return remove(widgets.get(position), false);
    }

    public AbstractStaticWidgetListView getWidgetList() {
        return widgetList;
    }

    /**
     * Wraps the list iterator so that removing through it also removes and destroys the widget's
     * view. The model's clear and the restore path depend on this.
     */
    public Iterator<StaticWidget> iterator() {
        return new Iterator<StaticWidget>() {

            private StaticWidget lastWidget;
            private Iterator<StaticWidget> delegate;

            {
                delegate = widgets.iterator();
            }
            
            @Override
            public boolean hasNext() {
                return delegate.hasNext();
            }

            @Override
            public StaticWidget next() {
                lastWidget = delegate.next();
				return lastWidget;
            }

            @Override
            public void remove() {
                // Removing from the list first means an illegal remove() throws before the view is
                // touched.
                delegate.remove();

                // lastWidget is the widget most recently returned by next().
                if (lastWidget != null && lastWidget.view != null) {
                    widgetList.remove(lastWidget.view);
					lastWidget.onViewDestroyed();
                }
            }
            
        };
    }

    /**
     * The named class must be a StaticWidget with an accessible no-argument constructor. Any
     * failure, including an unknown class, becomes an IllegalStateException.
     */
    protected StaticWidget createWidget(String name) {
        try {
            Class<? extends StaticWidget> widgetClazz = (Class<? extends StaticWidget>) Class.forName(name);
            StaticWidget widget = widgetClazz.newInstance();
            widget.setAdapter(this);
            return widget;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create instance of widget", e);
        }
    }
}
