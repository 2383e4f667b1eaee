/*
 * Single-button alert built from the "title", "message", "buttonLabel" and "closeAtTheEnd"
 * arguments that newInstance stores. Clicks and cancels go through BaseDialog to a DialogListener
 * activity. When closeAtTheEnd is set, both clicks and cancels switch to the
 * CLOSE_HOSTING_ACTIVITY event types for the host to act on. The show overloads create an instance
 * and add it with dialogClass as the fragment tag.
 */
package cz.jalmevel.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import cz.jalmevel.util.StringUtils;
import cz.jalmevel.utils.R;

/**
 * Dialog with one button.
 * 
 * 
 */
public class OneButtonDialog extends BaseDialog {

	/**
	 * A public no-argument constructor lets the fragment manager recreate the dialog; its state
	 * comes back through the saved arguments.
	 */
	public OneButtonDialog() {
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(getArguments().getString("title"));
		builder.setMessage(getArguments().getString("message"));
		
		// A null label falls back to the "ok" string resource. Only a positive button is added,
		// and createEventTypeOnClick below ignores which, so the event type of every click depends
		// on the flag alone.
		builder.setPositiveButton(StringUtils.nvl(getArguments().getString("buttonLabel"), getString(R.string.ok)), this);
		
		return builder.create();
	}
	
	@Override
	protected DialogEvent.EventType createEventTypeOnCancel(DialogInterface dialog) {
		DialogEvent.EventType eventType;
		if(getArguments().getBoolean("closeAtTheEnd")) {
			// For example, after showAndClose, a cancel by back press or an outside touch reports
			// CANCELLED_CLOSE_HOSTING_ACTIVITY instead of CANCELLED.
			eventType = DialogEvent.EventType.CANCELLED_CLOSE_HOSTING_ACTIVITY;
		} else {
			eventType = DialogEvent.EventType.CANCELLED;
		}
		return eventType;
	}
	
	@Override
	protected DialogEvent.EventType createEventTypeOnClick(DialogInterface dialog, int which) {
		DialogEvent.EventType eventType;
		if(getArguments().getBoolean("closeAtTheEnd")) {
			eventType = DialogEvent.EventType.BUTTON_CLOSE_HOSTING_ACTIVITY;
		} else {
			eventType = DialogEvent.EventType.BUTTON_POSITIVE;
		}
		return eventType;
	}
	
	public static void show(FragmentManager manager, String dialogClass, String message) {
		show(manager, dialogClass, message, null, false);
	}
	
	public static void showAndClose(FragmentManager manager, String dialogClass, String message) {
		show(manager, dialogClass, message, null, true);
	}
	
	public static void show(FragmentManager manager, String dialogClass, String message, boolean closeAtTheEnd) {
		show(manager, dialogClass, message, null, closeAtTheEnd);
	}
	/**
	 * 
	 * @param manager
	 * @param dialogClass
	 * @param message
	 * @param closeAtTheEnd Close whole activity which open dialog after dialog close/cancel.
	 */
	public static void show(FragmentManager manager, String dialogClass, String message, String buttonLabel, boolean closeAtTheEnd) {
		// dialogClass names the events the host gets; the dialog has no title.
		newInstance(dialogClass, null, message, buttonLabel, closeAtTheEnd).show(manager, dialogClass);
	}
	
	public static OneButtonDialog newInstance(String dialogClass, String dialogName, String message, String buttonLabel, boolean closeAtTheEnd) {
		OneButtonDialog f = new OneButtonDialog();
		
		// A null dialogClass makes every event carry the name "OneButtonDialog".
		Bundle bundle = f.createBundle(StringUtils.nvl(dialogClass, "OneButtonDialog"));
		bundle.putString("title", dialogName);
		bundle.putString("message", message);
		bundle.putString("buttonLabel", buttonLabel);
		bundle.putBoolean("closeAtTheEnd", closeAtTheEnd);

		f.setArguments(bundle);

		return f;
	}
	
	public static OneButtonDialog newInstance(String dialogClass, String dialogName, String message) {
		return newInstance(dialogClass, dialogName, message, null, false);
	}
	
	public static OneButtonDialog newInstance(String dialogName, String message) {
		return newInstance(null, dialogName, message, null, false);
	}
}
