/*
 * Passes four string arguments to verifyDynamicCode off the UI thread. The result message is
 * always shown afterwards. On failure the progress dialog comes back while RandCodeRefreshTask
 * fetches a new image, and that task hides the dialog again.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import cn.velrimex.model.MessageBean;

/**
 * Sends the card, mobile number and check code to the bank; a refused try loads a new code.
 */
class PayZsSubmitTask extends AsyncTask<String, Void, MessageBean> {
	final PayZsActivity activity;

	PayZsSubmitTask(PayZsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected MessageBean doInBackground(String... params) {
		// Needs at least four arguments, in the order verifyDynamicCode takes them.
		return activity.paymentService.verifyDynamicCode(params[0], params[1], params[2], params[3]);
	}

	@Override
	protected void onPostExecute(MessageBean result) {
		activity.progressDialog.cancel();
		activity.showResponseMessage(result);
		if (!result.isSuccess()) {
			activity.progressDialog.show();
			new RandCodeRefreshTask(activity).execute();
		}
	}
}
