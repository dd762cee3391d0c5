/*
 * Runs when the user confirms a deletion in the dialog. It records an analytics event, shows the
 * activity's progress dialog, starts a DeletePassengerTask for the one passenger and then
 * dismisses the confirmation dialog.
 */
package cn.velrimex.activity;

import android.view.View;

import com.baidu.mobstat.StatService;

import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.model.PassengerBean;

class DeletePassengerConfirmListener implements View.OnClickListener {
    final DeletePassengerClickListener listener;
    private final PassengerBean passenger;
    private final MessageDialog dialog;

    DeletePassengerConfirmListener(DeletePassengerClickListener listener, PassengerBean passenger, MessageDialog dialog) {
        this.listener = listener;
        this.passenger = passenger;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
		StatService.onEvent(listener.adapter.activity, "passenger", "btn_delete_passenger");
        // Shown before the task starts so that it covers the whole request; DeletePassengerTask
        // closes it in onPostExecute.
        listener.adapter.activity.progressDialog.show();
        new DeletePassengerTask(listener.adapter.activity).execute(new PassengerBean[]{passenger});
        dialog.cancel();
    }
}
