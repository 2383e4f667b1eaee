/*
 * Shows a fixed string in a single TextView, optionally recolouring its text and background. The
 * colours are applied once, in onViewCreated. They must therefore be set before the widget is
 * added to an adapter to affect its view.
 */
package cz.jalmevel.widget.statics;

import android.widget.TextView;

import cz.jalmevel.utils.R;

public class TextWidget extends StaticWidget {

    public final String text;

    private TextView textView;

    /** 0, the default, keeps the colour of the layout. */
    private int textColor = 0;
    private int backgroundColor = 0;

    public TextWidget(long guid, String text) {
        this.text = text;
    }

    /** {@inheritDoc} **/
    @Override
    public void onViewCreated() {
        // Runs after the adapter has assigned view, so the TextView can be looked up here.
        super.onViewCreated();
        textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(text);

        // Because 0 means keep the layout's colour, a fully transparent colour cannot be applied
        // this way.
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }

        if (backgroundColor != 0) {
            textView.setBackgroundColor(backgroundColor);
        }
    }

    /** {@inheritDoc} **/
    @Override
    public int getViewLayoutId() {
        return R.layout.widget_text;
    }

    /**
     * Null until the adapter has created the view.
     */
    public TextView getTextView() {
        return textView;
    }

    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Has no effect on a view that already exists until a new view is created.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Targets the TextView's own background and, like the text colour, applies only when the view
     * is created.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
