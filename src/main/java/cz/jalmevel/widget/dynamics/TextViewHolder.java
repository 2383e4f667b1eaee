package cz.jalmevel.widget.dynamics;

import android.widget.TextView;

/**
 * Holder of a row that shows one text.
 */
public class TextViewHolder extends ViewHolder {

    public TextView txtview;
}
