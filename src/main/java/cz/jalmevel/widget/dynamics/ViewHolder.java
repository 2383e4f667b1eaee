package cz.jalmevel.widget.dynamics;

/**
 * Views of one list row, kept in the row's tag so a recycled row skips the lookups. Subclasses add
 * the views their widget fills.
 */
public class ViewHolder {

    /**
     * Id of the widget last mapped into this row (set by {@link DynamicWidget#map}); before the
     * first mapping Long.MIN_VALUE, which no widget has.
     */
    public long id = Long.MIN_VALUE;
}
