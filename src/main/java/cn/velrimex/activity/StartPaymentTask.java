/*
 * Calls paymentService.startPayment off the UI thread, then starts RandCodeRefreshTask to load the
 * check code for that payment. The image load starts after every attempt, whatever the returned
 * message says.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import cn.velrimex.model.MessageBean;

class StartPaymentTask extends AsyncTask {
    final PayZsActivity activity;

    StartPaymentTask(PayZsActivity activity) {
        this.activity = activity;
    }

    protected MessageBean startPayment(String... args) {
        return activity.paymentService.startPayment();
    }

    protected void refreshRandCode(MessageBean result) {
        new RandCodeRefreshTask(activity).execute(new String[0]);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return startPayment((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        refreshRandCode((MessageBean) result);
    }
}
