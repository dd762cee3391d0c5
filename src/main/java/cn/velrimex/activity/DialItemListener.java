/*
 * Handles a pick in a list dialog by copying the chosen entry of the activity's phoneNumbers array
 * into phoneNumberEdit and closing the dialog. The item must be a valid index into that array.
 */
package cn.velrimex.activity;

import android.content.DialogInterface;

class DialItemListener implements DialogInterface.OnClickListener {
	final DialActivity activity;

	DialItemListener(DialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		activity.phoneNumberEdit.setText(activity.phoneNumbers[item]);
		dialog.cancel();
	}
}
