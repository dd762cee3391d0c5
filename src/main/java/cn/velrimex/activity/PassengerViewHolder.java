/*
 * Holds the three text views and the delete button of one passenger row so PassengerAdapter can
 * rebind them without looking them up again.
 */
package cn.velrimex.activity;

import android.widget.Button;
import android.widget.TextView;

public final class PassengerViewHolder {
    final PassengerAdapter adapter;
    public TextView passengerNameView;
    public TextView passengerIdNoView;
    public TextView mobileNoView;
    public Button deleteButton;

    public PassengerViewHolder(PassengerAdapter adapter) {
        this.adapter = adapter;
    }
}
