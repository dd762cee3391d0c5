/*
 * Default left-button action for MessageDialog: a click only cancels the dialog it was built with.
 */
package cn.velrimex.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    CancelClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
