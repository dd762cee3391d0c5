/*
 * Confirm button of that notice: the dialog is closed first, then RefreshActivity.startRefresh
 * begins the search rounds.
 */
package cn.velrimex.activity;

import android.view.View;

import cn.velrimex.dialog.MessageDialog;

/**
 * Starts refreshing although the network is mobile data.
 */
class NoticeConfirmListener implements View.OnClickListener {
    private final MessageDialog dialog;
    final RefreshActivity activity;

    NoticeConfirmListener(RefreshActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
        activity.startRefresh();
    }
}
