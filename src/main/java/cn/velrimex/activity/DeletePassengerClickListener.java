/*
 * Handles a tap on a passenger row's delete button by opening a confirmation dialog that shows the
 * passenger's name. The deletion itself waits for the dialog's right-hand button, which is handed
 * a DeletePassengerConfirmListener.
 */
package cn.velrimex.activity;

import android.view.View;

import com.velrimex.activity.R;

import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.model.PassengerBean;

class DeletePassengerClickListener implements View.OnClickListener {
    final PassengerAdapter adapter;
    private final PassengerBean passenger;

    DeletePassengerClickListener(PassengerAdapter adapter, PassengerBean passenger) {
        this.adapter = adapter;
        this.passenger = passenger;
    }


    @Override
    public void onClick(View v) {
        MessageDialog messageDialog = new MessageDialog(
                adapter.activity, R.style.MyDialog,
                "",
                "" + passenger.getPassengerName() + "",
                "", "");
        // Only the right button is wired here. The listener gets this object so it can reach the
        // adapter's activity.
        messageDialog.setRightClickListener(new DeletePassengerConfirmListener(this, passenger, messageDialog));
        messageDialog.show();
    }
}
