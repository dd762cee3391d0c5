/*
 * Requests the pay order from paymentService in the background, passing the first two arguments
 * and the activity's resign flag. On the UI thread it then starts the activity's countdown and
 * closes the progress dialog. execute must receive at least two strings, since payOrder reads
 * args[0] and args[1].
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import cn.velrimex.model.MessageBean;

class PayTask extends AsyncTask {
    final PayActivity activity;

    PayTask(PayActivity activity) {
        this.activity = activity;
    }


    protected MessageBean payOrder(String... args) {
        return activity.paymentService.fetchPayOrder(args[0], args[1], activity.resign);
    }


    protected void showResult(MessageBean result) {
        activity.startCountdown("");
        activity.progressDialog.cancel();
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return payOrder((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((MessageBean) result);
    }
}
