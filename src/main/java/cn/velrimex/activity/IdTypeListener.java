/*
 * Puts the chosen entry of RegisterActivity.idTypes into the id-type field and closes the choice
 * dialog; item is an index into that array.
 */
package cn.velrimex.activity;

import android.content.DialogInterface;

class IdTypeListener implements DialogInterface.OnClickListener {
	final RegisterActivity activity;

	IdTypeListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		activity.idTypeView.setText(activity.idTypes[item]);
		dialog.cancel();
	}
}
