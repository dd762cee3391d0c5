package cn.velrimex.activity;

import android.view.View;

import cn.velrimex.dialog.MessageDialog;

class ResignDialogConfirmListener implements View.OnClickListener {
	private final MessageDialog dialog;
	final OrderNotCompleteActivity activity;
	
	ResignDialogConfirmListener(OrderNotCompleteActivity activity, MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	

	@Override
	public void onClick(View p1) {
		activity.progressDialog.show();
		new LoadIncompleteOrdersTask(activity).execute(new String[0]);
		dialog.cancel();
	}
}
