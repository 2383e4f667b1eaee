/*
 * Base class for list rows with a fixed id. A recycled row inflates getViewLayoutId, builds a
 * holder in createViewHolder and fills it in map; otherwise getView supplies the whole view. The
 * defaults return null or -1, so subclasses must override what they use.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class DynamicWidget<T extends ViewHolder> {

    public final long id;

    public DynamicWidget(long id) {
        this.id = id;
    }

    public View inflate(LayoutInflater inflater) {
        return inflater.inflate(getViewLayoutId(), null);
    }

    /**
     *
     * @param view  "řádek" pro kterej se vytváří view holder
     */
    public ViewHolder createViewHolder(View view) {
        return null;
    }

    public View getView(Context context, LayoutInflater inflater) {
        return null;
    }

    public void map(Context context, MapperContext mapperContext, T hold) {
        // Subclasses call this so later binds can spot a recycled holder.
        hold.id = id;
    }

    public int getViewLayoutId() {
        return -1;
    }

    public boolean isRecycleView() {
        return true;
    }

    public void onRemove() {

    }
}
