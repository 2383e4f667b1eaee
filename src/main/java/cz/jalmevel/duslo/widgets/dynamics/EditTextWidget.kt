/*
 * Keeps a text field's contents in the widget across binds. The widget holds the text and hint,
 * and each map call pushes them into the holder's EditText. One TextWatcher per widget copies
 * every keystroke back into text, so a later map restores what the user typed. The holder records
 * which watcher is attached, so the next map can detach it before binding.
 */
package cz.jalmevel.duslo.widgets.dynamics

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import cz.jalmevel.widget.dynamics.MapperContext
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget
import cz.jalmevel.widget.dynamics.ViewHolder

import de.dalrodex.library.R

/**
 * The view holder is built from the inflated layout, and map fills it from this widget's state.
 */
class EditTextWidget : NoIdDynamicWidget<EditTextWidget.ButtonViewHolder>(){

    /**
     * Written by the watcher on every edit and read by map, so it always holds the last typed or
     * assigned value.
     */
    var text=""

    override fun getViewLayoutId() = R.layout.widget_edittext

    override fun createViewHolder(view: View?): ButtonViewHolder {
        return ButtonViewHolder().apply {
            // The view must not be null, and its layout must contain R.id.editText, or this
            // throws.
            editText=view!!.findViewById(R.id.editText)
        }
    }

    var hint: String=""
        set(value) {
            field=value;
        }

    /**
     * A single instance per widget, so the add and remove calls in map refer to the same object.
     */
    private  val watcher=object: TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // A null sequence is stored as an empty string, so text is never null.
            text=s?.toString()?:""
        }

    }

    override fun map(context: Context?, mapperContext: MapperContext?, holder: ButtonViewHolder) {
        super.map(context, mapperContext, holder)
        // A recycled holder may still carry the watcher of the widget it showed before; removing
        // it first stops setText from writing this widget's text into that widget.
        holder.watcher?.let { holder.editText?.removeTextChangedListener(it) }
        // This runs while no watcher of this widget is attached, so loading the text does not echo
        // back through onTextChanged.
        holder.editText?.setText(text)
        holder.editText?.hint=hint
        holder.editText?.addTextChangedListener(watcher)
        holder.watcher=watcher

    }


    /**
     * Pairs the field with the watcher currently attached to it, which map needs for the next
     * bind.
     */
    class ButtonViewHolder : ViewHolder() {
        var editText: EditText?=null
        var watcher: TextWatcher?=null

    }
}
