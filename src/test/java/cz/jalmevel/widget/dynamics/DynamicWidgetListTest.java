/*
 * Builds a list activity from three label widgets plus a null that addNotNull drops, then lays out
 * the ListView so its rows exist. It checks each row's text, the widget id stored in the row's
 * holder tag, and that the adapter item ids are distinct. LabelWidget supplies the row layout, the
 * holder and the mapping; PeaksActivity registers LabelWidget with the mapper context and fills
 * the model in order.
 */
package cz.jalmevel.widget.dynamics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.jalmevel.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A list screen built from dynamic widgets shows one row per widget, in model order, each filled
 * by its widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicWidgetListTest {

    /** A widget without a data id that shows one line of text. */
    public static class LabelWidget extends NoIdDynamicWidget<TextViewHolder> {

        /**
         * The text the row shows, fixed at construction.
         */
        private final String label;

        public LabelWidget(String label) {
            this.label = label;
        }

        @Override
        public int getViewLayoutId() {
            // The row layout; createViewHolder looks up the text view in it by R.id.textView.
            return R.layout.widget_text;
        }

        @Override
        public TextViewHolder createViewHolder(View view) {
            TextViewHolder holder = new TextViewHolder();
            holder.txtview = (TextView) view.findViewById(R.id.textView);
            return holder;
        }

        @Override
        public void map(android.content.Context context, MapperContext mapperContext, TextViewHolder holder) {
            // Calls the superclass mapping before setting the text, so whatever the base class
            // does with the holder happens first.
            super.map(context, mapperContext, holder);
            holder.txtview.setText(label);
        }
    }

    public static class PeaksActivity extends DynamicWidgetListActivity {

        @Override
        protected MapperContext createMapperContext() {
            MapperContext mapperContext = new MapperContext();
            // Registers the widget class with the mapper context that maps the model's rows.
            mapperContext.register(LabelWidget.class);
            return mapperContext;
        }

        @Override
        protected DynamicWidgetListModel createModel(Bundle state) {
            DynamicWidgetListModel model = new DynamicWidgetListModel();
            model.add(new LabelWidget("Zugspitze"));
            model.add(new LabelWidget("Watzmann"));
            // A null passed to addNotNull is not added, so the model holds three widgets and the
            // third row is Hochkalter.
            model.addNotNull(null);
            model.add(new LabelWidget("Hochkalter"));
            return model;
        }
    }

    @Test
    public void listShowsEachWidgetInOrder() {
        PeaksActivity activity = Robolectric.buildActivity(PeaksActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Measuring and laying out at 480 by 800 makes the ListView create its rows before the
        // children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        String[] expected = {"Zugspitze", "Watzmann", "Hochkalter"};
        for (int i = 0; i < expected.length; i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.textView);
            assertEquals(expected[i], row.getText().toString());
            // every row knows which widget it shows, and no two widgets share an id
            assertEquals(activity.model.get(i).id, ((ViewHolder) list.getChildAt(i).getTag()).id);
        }
        // The three item ids placed in a set still count 3, so no two positions share an id.
        assertEquals(3, new java.util.HashSet<>(java.util.Arrays.asList(
                list.getItemIdAtPosition(0), list.getItemIdAtPosition(1), list.getItemIdAtPosition(2))).size());
    }
}
