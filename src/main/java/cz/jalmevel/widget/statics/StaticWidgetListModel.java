/*
 * Gives widgets and callers a list-style view of an adapter's widgets. Every method delegates to
 * StaticWidgetListAdapter, so changes made here also add or remove the matching views. It holds no
 * state besides the adapter.
 */
package cz.jalmevel.widget.statics;

import java.util.Iterator;

public class StaticWidgetListModel implements Iterable<StaticWidget> {

    private StaticWidgetListAdapter adapter;

    public StaticWidgetListModel(StaticWidgetListAdapter adapter) {
        this.adapter = adapter;
    }

    public void add(StaticWidget widget) {
        adapter.add(widget);
    }

    public void add(int position, StaticWidget widget) {
        adapter.add(position, widget);
    }

    /**
     * Destroys the removed widget's view. remove(int) keeps it instead.
     */
    public StaticWidget remove(StaticWidget widget) {
        return adapter.remove(widget, true);
    }

    public StaticWidget remove(StaticWidget widget, boolean destroy) {
        return adapter.remove(widget, destroy);
    }

    public StaticWidget remove(int position, boolean destroy) {
        return adapter.remove(position, destroy);
    }

    public StaticWidget remove(int position) {
        return adapter.remove(position);
    }

    public StaticWidget get(int position) {
        return adapter.get(position);
    }

    /**
     * Goes through the adapter's iterator, so each widget's view is removed and destroyed.
     */
    public void clear() {
        for (Iterator<StaticWidget> iterator = iterator(); iterator.hasNext();) {
            iterator.next();
            iterator.remove();
        }
    }

    public int indexOf(StaticWidget widget) {
        return adapter.indexOf(widget);
    }

    public int size() {
        return adapter.size();
    }

    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    public void redraw(int position) {
        adapter.get(position).redraw();
    }

    /**
     * Removes the lower position first, so the higher one shifts down by one. With [a,B,c,d,E] and
     * positions 1 and 4, removing index 1 takes B and leaves E at index 3. Re-adding E at 1 and B
     * at 4 gives [a,E,c,d,B].
     */
    public void swap(int positionA, int positionB) {
        if (positionA == positionB) {
            return;
        }

        int min = Math.min(positionA, positionB);
        int max = Math.max(positionA, positionB);

        // destroy is false, so both widgets keep their views and are not inflated again when
        // re-added.
        StaticWidget widgetClosestToFirst = adapter.remove(min, false);
        StaticWidget widgetClosestToEnd = adapter.remove(max - 1, false);

        adapter.add(min, widgetClosestToEnd);
        adapter.add(max, widgetClosestToFirst);
    }

    @Override
    public Iterator<StaticWidget> iterator() {
        return adapter.iterator();
    }
}
