/*
 * Confirm button of the cancel-order dialog: shows the activity's progress dialog, runs
 * CancelOrderTask (which hides that dialog when done), then closes the message dialog.
 */
package cn.velrimex.activity;

import android.view.View;

import cn.velrimex.dialog.MessageDialog;

class CancelOrderConfirmListener implements View.OnClickListener {
	private final MessageDialog dialog;
	final OrderNotCompleteActivity activity;
	
	CancelOrderConfirmListener(OrderNotCompleteActivity activity, MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	

	@Override
	public void onClick(View view) {
		activity.progressDialog.show();
		new CancelOrderTask(activity).execute(new String[0]);
		dialog.cancel();
	}
}
