/*
 * Lays out widget views in a single vertical LinearLayout column. It turns the adapter's add and
 * remove calls into child view insertions and removals.
 */
package cz.jalmevel.widget.statics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class StaticWidgetListView extends AbstractStaticWidgetListView {

    /**
     * When inflated from XML the column is vertical, with children aligned to the top left.
     */
    public StaticWidgetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.LEFT | Gravity.TOP);
    }

    public StaticWidgetListView(Context context) {
        // This constructor sets the orientation but no gravity, unlike the AttributeSet one.
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public View add(int position, View itemView) {
        // Each row fills the width and takes the height of its content.
        super.addView(itemView, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return itemView;
    }

    @Override
    public void remove(View itemView) {
        super.removeView(itemView);
    }

    @Override
    public void remove(int position) {
        // Removes by child index, which matches the adapter's list index only while every child
        // was added through the adapter.
        super.removeViewAt(position);
    }
}
