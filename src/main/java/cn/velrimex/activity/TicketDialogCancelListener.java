/*
 * When the dialog it is attached to is cancelled, for example by the back key, calls
 * RefreshActivity.stopAlert.
 */
package cn.velrimex.activity;

import android.content.DialogInterface;

class TicketDialogCancelListener implements DialogInterface.OnCancelListener {
    final RefreshActivity activity;

    TicketDialogCancelListener(RefreshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.stopAlert();
    }
}
