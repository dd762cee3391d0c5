/*
 * Stops the alert, then starts ConfirmActivity with the train, the seat and the travel date as
 * extras, plus passengerList under passengerIdNoList.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.TrainInfo;

/**
 * Right button of the found dialog: books the found train and seat for the ticked passengers.
 */
class TicketDialogListener implements View.OnClickListener {
    final RefreshActivity activity;
    /**
     * Train and seat of the hit that opened the dialog, fixed when the dialog is built.
     */
    private final TrainInfo train;
    private final SeatAvailability seat;

    TicketDialogListener(RefreshActivity activity, TrainInfo train, SeatAvailability seat) {
        this.activity = activity;
        this.train = train;
        this.seat = seat;
    }

    @Override
    public void onClick(View view) {
        activity.stopAlert();
        Intent intent = new Intent(activity, ConfirmActivity.class);
        intent.putExtra("trainTicketBean", train);
        intent.putExtra("trainTicketSeatBean", seat);
        intent.putExtra("trainDate", activity.trainDate);
        // The list holds the checkbox texts gathered by PassengerCheckListener and is read at
        // click time, so boxes ticked after the dialog appeared are included.
        intent.putCharSequenceArrayListExtra("passengerIdNoList", activity.passengerList);
        activity.startActivity(intent);
    }
}
