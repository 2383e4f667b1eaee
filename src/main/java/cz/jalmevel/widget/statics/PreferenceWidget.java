/*
 * Shows a settings row with an icon, a title and, for list preferences, the label of the value
 * currently stored. When entries are supplied, a click opens a single-choice dialog built from two
 * parallel arrays: entries gives the labels and entryValues gives what is stored. Picking an item
 * writes its value to SharedPreferences under key, updates the label and notifies the listener.
 * Without entries the row only reports clicks. onViewCreated must run before redraw, because
 * redraw uses the views it looks up.
 */
package cz.jalmevel.widget.statics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.jalmevel.utils.R;

public class PreferenceWidget extends StaticWidget implements View.OnClickListener {

    // =======================================================================================
    // inner interface -> PreferenceListener

    public interface PreferenceListener {

        /**
         * Called on every click, before any dialog opens.
         */
        void onClick(String key);

        /**
         * Called after the new value is committed. It receives the stored value, not its label.
         */
        void onSet(String key, String value);
    }

    // =======================================================================================
    // class -> PreferenceWidget

    private final String key;
    private final Drawable icon;
    private final String title;
    private final String[] entries;
    private final String[] entryValues;
    private final String defaultValue;
    private final SharedPreferences preferences;
    private final PreferenceListener preferenceListener;
    
    private TextView textTitle;
    private TextView textEntry;
    private ImageView imageIcon;

    /**
     * Plain row: with no entries, preferences or default, clicks only reach the listener and the
     * entry text is hidden.
     */
    public PreferenceWidget(String key, String title, Drawable icon, PreferenceListener listener) {
        this.preferenceListener = listener;
        this.entries = null;
        this.entryValues = null;
        this.icon = icon;
        this.key = key;
        this.title = title;
        this.preferences = null;
        this.defaultValue = null;
    }

    /**
     * List row: the two arrays are matched by index, so entries[i] is the label for
     * entryValues[i].
     */
    public PreferenceWidget(String key, String title, Drawable icon, String[] entries, String[] entryValues, String defaultValue, SharedPreferences preferences, PreferenceListener listener) {
        this.preferenceListener = listener;
        this.defaultValue = defaultValue;
        this.entries = entries;
        this.entryValues = entryValues;
        this.icon = icon;
        this.key = key;
        this.title = title;
        this.preferences = preferences;
    }

    /** {@inheritDoc} **/
    @Override
    public void redraw() {
        super.redraw();
        textTitle.setText(title);
        imageIcon.setImageDrawable(icon);

        if (entries != null) {
            // Falls back to defaultValue when nothing is stored under key.
            String value = preferences.getString(key, defaultValue);

            for (int i = 0; i < entryValues.length; i++) {
                String entryValue = entryValues[i];

                // Shows the label at the first match, so value "dark" with entryValues
                // {"light","dark"} shows entries[1]. If nothing matches, the entry text keeps what
                // it showed before.
                if (value.equals(entryValue)) {
                    textEntry.setText(entries[i]);
                    break;
                }
            }
        } else {
            // A plain row hides the entry line entirely.
            textEntry.setVisibility(View.GONE);
        }

    }

    /** {@inheritDoc} **/
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        textTitle = (TextView) view.findViewById(R.id.widget_preference_title);
        textEntry = (TextView) view.findViewById(R.id.widget_preference_entry);
        imageIcon = (ImageView) view.findViewById(R.id.widget_preference_icon);
        // The whole row is the click target.
        view.setOnClickListener(this);
    }

    /** {@inheritDoc} **/
    @Override
    public int getViewLayoutId() {
        return R.layout.widget_preference;
    }

    /** {@inheritDoc} **/
    @Override
    public void onClick(View v) {
        // The listener hears every click, for plain and list rows alike.
        preferenceListener.onClick(key);

        if (entries != null) {
            Context context = v.getContext();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, entries);
            
            String value = preferences.getString(key, defaultValue);
            // If the stored value matches no entry, the dialog preselects the first item.
            int selectedPosition = 0;

            for (int i = 0; i < entryValues.length; i++) {
                String entryValue = entryValues[i];

                if (value.equals(entryValue)) {
                    selectedPosition = i;
                    break;
                }
            }

            // Cancel only closes the dialog and stores nothing.
            new AlertDialog.Builder(v.getContext())
              .setTitle(title)
              .setSingleChoiceItems(adapter, selectedPosition, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int position) {
                      // commit() writes synchronously before the label and listener are updated.
                      // position indexes both arrays, so picking item 2 stores entryValues[2] and
                      // shows entries[2].
                      preferences.edit().putString(key, entryValues[position]).commit();
                      textEntry.setText(entries[position]);
                      preferenceListener.onSet(key, entryValues[position]);
                      dialog.dismiss();
                  }
              })
              .setNegativeButton(R.string.cancel, null)
              .show();
        }
        
    }
}
