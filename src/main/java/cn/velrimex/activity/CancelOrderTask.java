/*
 * Cancels the unfinished order off the UI thread, or the pending change when activity.resign is
 * set. The raw AsyncTask methods only cast and pass on to cancelOrder and showResult. Afterwards
 * the task hides the progress dialog and shows the server message, and on success it opens
 * TabActivity.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.AsyncTask;

import cn.velrimex.model.MessageBean;

class CancelOrderTask extends AsyncTask {
    final OrderNotCompleteActivity activity;

    CancelOrderTask(OrderNotCompleteActivity activity) {
        this.activity = activity;
    }

    protected MessageBean cancelOrder(String... args) {
        return activity.resign ? activity.orderService.cancelResign() : activity.orderService.cancelOrder();
    }


    protected void showResult(MessageBean messageBean) {
        activity.progressDialog.cancel();
        activity.showResponseMessage(messageBean);
        // Only a successful reply leaves this screen; a failure keeps the user on it with the
        // message shown.
        if (messageBean.isSuccess()) {
            Intent intent = new Intent(activity, TabActivity.class);
            activity.startActivity(intent);
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return cancelOrder((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((MessageBean) result);
    }

}
