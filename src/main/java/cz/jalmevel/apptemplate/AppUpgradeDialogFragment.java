/*
 * Shows a themed alert recommending an app upgrade. The positive button opens the store intent
 * from Intents.openAppStore, and the negative button only shows a short toast.
 */
package cz.jalmevel.apptemplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.DialogFragment;

import cz.jalmevel.util.Intents;
import cz.jalmevel.util.Toasts;
import cz.jalmevel.utils.R;

public class AppUpgradeDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogAppTheme));
		
		builder.setMessage(R.string.application_upgrade_message);
		builder.setPositiveButton(R.string.application_upgrade_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {

						Intent intent = Intents.openAppStore();
						// resolveActivity returns null when no installed activity can handle the
						// intent, and startActivity would then throw ActivityNotFoundException, so
						// a long toast reports the missing store instead.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							getActivity().startActivity(intent);
						} else {
							Toasts.showLongToast(getActivity().getString(R.string.application_upgrade_button_noplaystore));
						}
					}
				});
		builder.setNegativeButton(
				R.string.application_upgrade_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {
						// Declining only shows this toast; the alert dialog closes by itself after
						// either button.
						Toasts.showShortToast(R.string.application_upgrade_cancel_message);
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

}
