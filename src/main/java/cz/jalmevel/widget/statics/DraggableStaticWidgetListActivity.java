/*
 * Same widget-list screen as its parent, but with a draggable layout whose list is linked to its
 * enclosing ScrollView after the parent's onCreate.
 */
package cz.jalmevel.widget.statics;

import android.os.Bundle;
import android.widget.ScrollView;

import cz.jalmevel.utils.R;

public class DraggableStaticWidgetListActivity extends StaticWidgetListActivity {

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);

        ((DraggableStaticWidgetListView)findViewById(R.id.widgetList))
                .setContainerScrollView((ScrollView)findViewById(R.id.scrollView));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.draggable_static_widget_list_activity;
    }
}
