/*
 * Asks refundService for the refund page of the given ticket key off the UI thread. On success the
 * details are read from refundService.refundFields, so that map must hold this ticket's values
 * once getRefundInfo reports success. The values are then copied into the activity's text views.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import java.util.Map;

import cn.velrimex.model.MessageBean;
import cn.velrimex.model.TicketType;

/**
 * Loads the refund page of one ticket and shows its details.
 */
class RefundQueryTask extends AsyncTask<String, Void, MessageBean> {
    final RefundActivity activity;

    RefundQueryTask(RefundActivity activity) {
        this.activity = activity;
    }

    @Override
    protected MessageBean doInBackground(String... keys) {
        return activity.refundService.getRefundInfo(keys[0]);
    }

    @Override
    protected void onPostExecute(MessageBean result) {
        activity.progressDialog.cancel();
        // A failed lookup only shows the message and leaves the views as they were.
        if (!result.isSuccess()) {
            activity.showResponseMessage(result);
            return;
        }
        // Keys are dotted field names; a missing key gives null, which a TextView shows as empty
        // text.
        Map fields = activity.refundService.refundFields;
        activity.passengerNameView.setText((String) fields.get("ticket.passenger.passenger_name"));
        activity.passengerIdTypeView.setText((String) fields.get("ticket.passenger.passenger_id_type_name"));
        activity.passengerIdNoView.setText((String) fields.get("ticket.passenger.passenger_id_no"));
        activity.trainDateView.setText((String) fields.get("ticket.train_date"));
        activity.fromStationView.setText((String) fields.get("ticket.stationTrain.from_station_name"));
        activity.toStationView.setText((String) fields.get("ticket.stationTrain.to_station_name"));
        activity.stationTrainCodeView.setText((String) fields.get("ticket.stationTrain.station_train_code"));
        activity.seatTypeView.setText((String) fields.get("ticket.seat_type_name"));
        activity.ticketPriceView.setText((String) fields.get("ticket_price"));
        // The type arrives as a code such as "1" or "C" and is shown by its label; an unknown code
        // leaves the type view unchanged.
        TicketType ticketType = TicketType.fromCode((String) fields.get("ticket.ticket_type_code"));
        if (ticketType != null) {
            activity.ticketTypeView.setText(ticketType.getLabel());
        }
    }
}
