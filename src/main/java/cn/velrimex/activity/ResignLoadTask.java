/*
 * Calls loadResignInfo with the activity's unfinished order number and token off the UI thread,
 * then copies the returned TicketInfo into the view fields. resignType is stored as well, so
 * submitResign acts on the type of the page last loaded. A null result leaves all views and
 * resignType as they were; the progress dialog is hidden in both cases.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import cn.velrimex.model.TicketInfo;
import cn.velrimex.util.AppLog;

/**
 * Loads the change/payment page of the unpaid order: the ticket's details and the change type
 * (N, T or P) that submitResign acts on.
 */
class ResignLoadTask extends AsyncTask<String, Void, TicketInfo> {
	final ResignActivity activity;

	ResignLoadTask(ResignActivity activity) {
		this.activity = activity;
	}

	@Override
	protected TicketInfo doInBackground(String... params) {
		try {
			// Only RuntimeException is caught here; the logged error becomes null for
			// onPostExecute.
			return activity.resignService.loadResignInfo(activity.notCompleteOrderNo, activity.token);
		} catch (RuntimeException e) {
			// a page without the expected ticket table
			AppLog.logErrorWithThrowable(activity.logTag, e.getMessage(), e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(TicketInfo info) {
		if (info != null) {
			activity.passengerName.setText(info.getPassengerName());
			activity.passengerIdTypeName.setText(info.getPassengerIdTypeName());
			activity.passengerIdNo.setText(info.getPassengerIdNo());
			activity.trainDate.setText(info.getTrainDate());
			activity.fromStationName.setText(info.getFromStationName());
			activity.toStationName.setText(info.getToStationName());
			activity.stationTrainCode.setText(info.getStationTrainCode());
			activity.seatTypeName.setText(info.getSeatTypeName());
			activity.ticketPrice.setText(info.getTicketPrice());
			activity.ticketTypeCode.setText(info.getTicketTypeCode());
			activity.resignMsgView.setText(info.getResignMsg());
			activity.resignType = info.getResignType();
		}
		activity.progressDialog.cancel();
	}
}
