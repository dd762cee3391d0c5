/*
 * Holds the four text views of one incomplete-order row so IncompleteOrderAdapter can rebind them
 * without looking them up again.
 */
package cn.velrimex.activity;

import android.widget.TextView;

public final class IncompleteOrderViewHolder {
    final IncompleteOrderAdapter adapter;

    public IncompleteOrderViewHolder(IncompleteOrderAdapter adapter) {
        this.adapter = adapter;
    }

    public TextView trainInfoView;
    public TextView seatInfoView;
    public TextView passengerInfoView;
    public TextView ticketInfoView;
}
