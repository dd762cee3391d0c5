/*
 * Closes the confirm dialog, shows the progress dialog, then refunds activity.ticketKey through
 * refundService.confirmRefund in an anonymous AsyncTask. The progress dialog is hidden and the
 * message shown whatever the outcome; only success calls openOrders.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;
import android.view.View;

import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.model.MessageBean;

/**
 * Right button of the refund dialog: refunds the ticket off the UI thread, then shows the result
 * and, on success, the orders.
 */
class RefundConfirmListener implements View.OnClickListener {
    private final MessageDialog dialog;
    final RefundActivity activity;

    RefundConfirmListener(RefundActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
        activity.progressDialog.show();
        new AsyncTask<String, Void, MessageBean>() {
            @Override
            protected MessageBean doInBackground(String... keys) {
                // Only keys[0] is used; it is the ticketKey passed to execute below.
                return activity.refundService.confirmRefund(keys[0]);
            }

            @Override
            protected void onPostExecute(MessageBean result) {
                activity.progressDialog.cancel();
                activity.showResponseMessage(result);
                if (result.isSuccess()) {
                    activity.openOrders();
                }
            }
        }.execute(activity.ticketKey);
    }
}
