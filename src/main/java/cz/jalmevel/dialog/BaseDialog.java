/*
 * Base dialog fragment that turns button clicks and cancels into DialogEvent objects tagged with
 * the "name" argument. It passes each event to the hosting activity when that activity implements
 * DialogListener. Subclasses override the createEventType methods to change which type is sent.
 */
package cz.jalmevel.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BaseDialog extends DialogFragment implements android.content.DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogEvent event = createEvent(
				createEventTypeOnClick(dialog, which));

		if(getActivity() instanceof DialogListener) {
			((DialogListener)getActivity()).onDialogEvent(event);
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(getActivity() instanceof DialogListener) {
			DialogEvent event = createEvent(createEventTypeOnCancel(dialog));
			((DialogListener)getActivity()).onDialogEvent(event);
		}
	}
	
	protected DialogEvent.EventType createEventTypeOnCancel(DialogInterface dialog) {
		return DialogEvent.EventType.CANCELLED;
	}

	protected DialogEvent createEvent(DialogEvent.EventType eventType) {
		// Needs arguments built by createBundle; if no arguments were set, getArguments returns
		// null and this call throws.
		return new DialogEvent(getArguments().getString("name"), eventType);
	}
	
	protected DialogEvent.EventType createEventTypeOnClick(DialogInterface dialog, int which) {
		DialogEvent.EventType eventType = null;
		
		// -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
		// Any other value, such as a list item index, gives a null type.
		if(which == -1) {
			eventType = DialogEvent.EventType.BUTTON_POSITIVE;
		} else if(which == -2) {
			eventType = DialogEvent.EventType.BUTTON_NEGATIVE;
		} else if(which == -3) {
			eventType = DialogEvent.EventType.BUTTON_NEUTRAL;
		}
		return eventType;
	}

	protected Bundle createBundle(String name) {
		Bundle bundle = new Bundle();
		bundle.putString("name", name);

		return bundle;
	}

}
