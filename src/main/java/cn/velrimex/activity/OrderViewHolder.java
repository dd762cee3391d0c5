/*
 * Holds the text views and the refund and resign buttons of one order row so OrderAdapter can
 * rebind them without looking them up again.
 */
package cn.velrimex.activity;

import android.widget.Button;
import android.widget.TextView;

public final class OrderViewHolder {
    final OrderAdapter adapter;
    public TextView trainInfoView;
    public TextView seatInfoView;
    public TextView passengerInfoView;
    public TextView ticketInfoView;
    public Button refundButton;
    public Button resignButton;

    public OrderViewHolder(OrderAdapter adapter) {
        this.adapter = adapter;
    }
}
