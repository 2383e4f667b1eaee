package cz.jalmevel.dialog;

/**
 * Implemented by an activity that wants the clicks and cancels of the {@link BaseDialog}s it
 * shows.
 */
public interface DialogListener {

	void onDialogEvent(DialogEvent event);
}
