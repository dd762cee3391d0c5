/*
 * Copies the chosen startTimeOptions entry into RefreshActivity.startTimeInput and closes the
 * dialog; item is an index into that array.
 */
package cn.velrimex.activity;

import android.content.DialogInterface;

class StartTimeListener implements DialogInterface.OnClickListener {
    final RefreshActivity activity;

    StartTimeListener(RefreshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        activity.startTimeInput.setText(activity.startTimeOptions[item]);
        dialog.cancel();
    }
}
