/*
 * First step of the confirmation screen. In the background it calls initConfirmPassenger with the
 * buy params and train date. On the UI thread it shows the seat text if the order service filled
 * one. On failure it shows the message and opens the unfinished-order screen or the tab screen,
 * then finishes; on success it starts the captcha and passenger tasks, which close the progress
 * dialog.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import cn.velrimex.model.MessageBean;
import cn.velrimex.util.StringUtils;

class OrderQueryTask extends AsyncTask {
    final ConfirmActivity activity;

    OrderQueryTask(ConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * Expects two strings: the buy params, then the train date.
     */
    protected MessageBean queryOrder(String... params) {
        String buyParams = params[0];
        String trainDate = params[1];

        return activity.orderService.initConfirmPassenger(buyParams, trainDate);
    }

    protected void handleQueryResult(MessageBean messageBean) {
        // seatInfo is read from orderService after the query, and the price hint is shown only
        // when it is present.
        if (StringUtils.isNotEmpty(activity.orderService.seatInfo)) {
            activity.priceText.setVisibility(View.VISIBLE);
            activity.priceText.setText(activity.orderService.seatInfo);
        }

        // The bean must be non-null here, and on failure its message must be too, since contains
        // is called on it.
        if (!messageBean.isSuccess()) {
            activity.progressDialog.cancel();
            activity.showResponseMessage(messageBean);

            Intent intent = new Intent();
            // Only a message containing the unhandled-order phrase leads to
            // OrderNotCompleteActivity; every other failure returns to TabActivity.
            if (messageBean.getMessage().contains("还有未处理的订单")) {
                intent.setClass(activity, OrderNotCompleteActivity.class);
            } else {
                intent.setClass(activity, TabActivity.class);
            }
            activity.startActivity(intent);
            activity.finish();
        } else {
            // Both tasks run at once in either finishing order. The passenger task always cancels
            // the dialog, and the captcha task cancels it only when passengers have loaded.
            new ConfirmCaptchaTask(activity).execute(new String[0]);
            new ConfirmPassengerLoadTask(activity).execute(new String[0]);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return queryOrder((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleQueryResult((MessageBean) result);
    }
}
