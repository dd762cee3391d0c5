/*
 * Adds a passenger off the UI thread and then reports the result. doInBackground passes its params
 * to the activity's passenger service. onPostExecute then closes the progress dialog, shows the
 * returned message and, on success, opens PassengerActivity.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.AsyncTask;

import cn.velrimex.model.MessageBean;
import cn.velrimex.model.PassengerBean;

/**
 * add a passenger
 *
 */
class AddPassengerTask extends AsyncTask {
	final AddPassengerActivity activity;

	AddPassengerTask(AddPassengerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return addPassenger((PassengerBean[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onAddPassengerResult((MessageBean) result);
	}

	/**
	 * Only params[0] is sent, so an empty array throws ArrayIndexOutOfBoundsException.
	 */
	protected MessageBean addPassenger(PassengerBean... params) {
		return activity.passengerService.addPassenger(params[0]);
	}

	protected void onAddPassengerResult(MessageBean result) {
		activity.progressDialog.cancel();
		activity.showResponseMessage(result);
		if (result.isSuccess()) {
			Intent intent = new Intent();
			intent.setClass(activity, PassengerActivity.class);
			activity.startActivity(intent);
		}
	}
}
