/*
 * Deletes one passenger off the UI thread and then refreshes the list. doInBackground calls
 * deletePassenger, which asks the passenger service to delete the first array element. On success
 * it also removes that element from the activity's passengers list. onPostExecute then notifies
 * the list adapter, closes the progress dialog and shows the service's response message.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import cn.velrimex.model.MessageBean;
import cn.velrimex.model.PassengerBean;

class DeletePassengerTask extends AsyncTask {
    final PassengerActivity activity;

    DeletePassengerTask(PassengerActivity activity) {
        this.activity = activity;
    }

    protected MessageBean deletePassenger(PassengerBean... args) {
        MessageBean messageBean = activity.passengerService.deletePassenger(args[0]);
        // The local list changes only when the service reports success, so a failed delete leaves
        // the row where it is.
        if (messageBean.isSuccess()) {
            activity.passengers.remove(args[0]);
        }
        return messageBean;
    }


    protected void showResult(MessageBean messageBean) {
        ((BaseAdapter) activity.passengerList.getAdapter()).notifyDataSetChanged();
        activity.progressDialog.cancel();
        activity.showResponseMessage(messageBean);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return deletePassenger((PassengerBean[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((MessageBean) result);
    }

}
