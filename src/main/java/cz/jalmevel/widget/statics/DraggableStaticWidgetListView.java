package cz.jalmevel.widget.statics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical static widget list whose rows can be reordered by dragging: a long press picks a row
 * up, and moving it past the middle of another row reports a swap of the two positions to the
 * OnViewSwapListener (the adapter then moves the views). Inside a ScrollView, set with
 * setContainerScrollView, the drag keeps the scroll view from scrolling and scrolls it when the
 * finger nears its top or bottom edge.
 */
public class DraggableStaticWidgetListView extends AbstractStaticWidgetListView {

    public interface OnViewSwapListener {

        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private static final float DRAGGED_ALPHA = 0.5f;
    /** Part of the scroll view's height, at its top and bottom, where a drag scrolls it. */
    private static final float SCROLL_EDGE = 0.15f;
    private static final int SCROLL_STEP_DP = 8;

    private OnViewSwapListener onViewSwapListener;
    private ScrollView containerScrollView;
    private View draggedView;

    private final OnLongClickListener startDrag = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            draggedView = v;
            v.setAlpha(DRAGGED_ALPHA);
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
    };

    public DraggableStaticWidgetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public DraggableStaticWidgetListView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener onViewSwapListener) {
        this.onViewSwapListener = onViewSwapListener;
    }

    public void setContainerScrollView(ScrollView containerScrollView) {
        this.containerScrollView = containerScrollView;
    }

    @Override
    public View add(int index, View view) {
        addView(view, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setOnLongClickListener(startDrag);
        return view;
    }

    @Override
    public void remove(int index) {
        remove(getChildAt(index));
    }

    @Override
    public void remove(View view) {
        if (view == null) {
            return;
        }
        view.setOnLongClickListener(null);
        // the swap moves the dragged view by removing and adding it again; the drag goes on
        removeView(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // once a row is picked up, the rest of the gesture comes here instead of to the row
        if (draggedView != null && (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            onTouchEvent(ev);
            return true;
        }
        return draggedView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (draggedView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swapIfPassed(ev.getY());
                scrollIfAtEdge(ev.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedView.setAlpha(1f);
                draggedView = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Swaps the dragged row with the row under y once y is past that row's middle, in the
     * direction of the drag.
     */
    private void swapIfPassed(float y) {
        int from = indexOfChild(draggedView);
        for (int to = 0; to < getChildCount(); to++) {
            View target = getChildAt(to);
            if (target == draggedView || y < target.getTop() || y >= target.getBottom()) {
                continue;
            }
            float middle = target.getTop() + target.getHeight() / 2f;
            boolean passed = to > from ? y > middle : y < middle;
            if (passed && onViewSwapListener != null) {
                onViewSwapListener.onSwap(draggedView, from, target, to);
            }
            return;
        }
    }

    private void scrollIfAtEdge(float rawY) {
        if (containerScrollView == null) {
            return;
        }
        int[] location = new int[2];
        containerScrollView.getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + containerScrollView.getHeight();
        int step = Math.round(SCROLL_STEP_DP * getResources().getDisplayMetrics().density);
        float edge = containerScrollView.getHeight() * SCROLL_EDGE;
        if (rawY < top + edge) {
            containerScrollView.smoothScrollBy(0, -step);
        } else if (rawY > bottom - edge) {
            containerScrollView.smoothScrollBy(0, step);
        }
    }
}
