package cz.jalmevel.widget.dynamics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A dynamic widget that has no id of its own in the data: each instance gets a new negative id,
 * so it never equals another instance's id nor the (non-negative) guid of a data-backed widget in
 * the same list.
 */
public abstract class NoIdDynamicWidget<T extends ViewHolder> extends DynamicWidget<T> {

    private static final AtomicLong NEXT_ID = new AtomicLong(-1);

    public NoIdDynamicWidget() {
        super(NEXT_ID.getAndDecrement());
    }
}
