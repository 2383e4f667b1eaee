package cz.jalmevel.widget.dynamics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicWidgetListModel implements Iterable<DynamicWidget<?>> {

    private final List<DynamicWidget<?>> items;

    public DynamicWidgetListModel(List<DynamicWidget<?>> items) {
        // The given list is kept, not copied, so changes by the caller show in the model.
        this.items = items;
    }

    public DynamicWidgetListModel() {
        this(new ArrayList<DynamicWidget<?>>());
    }

    /**
     *
     * @return  položky modelu.
     */
    public List<DynamicWidget<?>> getItems() {
        return items;
    }

    /**
     * Vrací velikost modelu.
     */
    public int size() {
        return this.items.size();
    }

    /**
     * Přidá widget do modelu.
     */
    public void add(DynamicWidget<?> widget) {
        this.items.add(widget);
    }

    /**
     * Přidá widget do modelu pokud není null.
     */
    public void addNotNull(DynamicWidget<?> widget) {

        if (widget == null) {
            return;
        }

        this.items.add(widget);
    }

    /**
     * Přidá widget na daný index.
     */
    public void add(int index, DynamicWidget<?> widget) {
        this.items.add(index, widget);
    }

    /**
     * Odebere widget na daném indexu
     */
    public DynamicWidget<?> remove(int index) {

        // Notifies the widget after removal so it can free its resources.
        DynamicWidget<?> widget = this.items.remove(index);

        if (widget != null) {
            widget.onRemove();
        }

        return widget;
    }

    /**
     * Odebere widget z modelu.
     */
    public boolean remove(DynamicWidget<?> widget) {
        // onRemove is called even when the widget was not in the list.
        boolean removed = this.items.remove(widget);

        if (widget != null) {
            widget.onRemove();
        }

        return removed;
    }

    /**
     * Vrátí index daného widgetu.
     */
    public int indexOf(DynamicWidget<?> widget) {
        return this.items.indexOf(widget);
    }

    /**
     * Vrátí widget z daného indexu.
     */
    public DynamicWidget<?> get(int index) {
        return this.items.get(index);
    }


    /**
     * Vrátí widget s daným ID. Pokud neexistuje
     * vrátí null.
     */
    public DynamicWidget<?> getById(long id) {

        for (DynamicWidget<?> widget : items) {

            // Returns the first match if several widgets share an ID.
            if (widget.id == id) {
                return widget;
            }
        }

        return null;
    }

    /**
     * Vrátí ID widgetu na daném indexu.
     */
    public long getId(int index) {
        return get(index).id;
    }

    /**
     * Vrátí ID daného widgetu.
     */
    public long getIdOf(DynamicWidget<?> w) {
        // A widget not in the model gives index -1, and get then throws.
        return getId(this.items.indexOf(w));
    }

    /**
     * Vymaže model.
     */
    public void clear() {

        // Every widget is notified before the list is emptied.
        for (DynamicWidget<?> item : items) {
            item.onRemove();
        }

        this.items.clear();
    }

    @Override
    public Iterator<DynamicWidget<?>> iterator() {
        return items.iterator();
    }
}
