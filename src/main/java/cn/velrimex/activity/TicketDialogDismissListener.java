/*
 * Button that stops the activity's alert and then dismisses the message dialog; unlike the booking
 * button, it opens nothing else.
 */
package cn.velrimex.activity;

import android.view.View;

import cn.velrimex.dialog.MessageDialog;

class TicketDialogDismissListener implements View.OnClickListener {
    private final MessageDialog dialog;
    final RefreshActivity activity;

    TicketDialogDismissListener(RefreshActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.stopAlert();
        dialog.dismiss();
    }
}
