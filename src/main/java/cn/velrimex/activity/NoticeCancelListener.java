/*
 * Cancel button of the mobile-data notice on RefreshActivity: it only closes the dialog and leaves
 * the refresh unstarted.
 */
package cn.velrimex.activity;

import android.view.View;

import cn.velrimex.dialog.MessageDialog;

class NoticeCancelListener implements View.OnClickListener {
    private final MessageDialog dialog;
    final RefreshActivity activity;

    NoticeCancelListener(RefreshActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
