/*
 * Writes the chosen passengerTypes entry into RegisterActivity's passenger-type field and closes
 * the dialog; item is an index into that array.
 */
package cn.velrimex.activity;

import android.content.DialogInterface;

class PassengerTypeListener implements DialogInterface.OnClickListener {
	final RegisterActivity activity;

	PassengerTypeListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		activity.passengerTypeView.setText(activity.passengerTypes[item]);
		dialog.cancel();
	}
}
