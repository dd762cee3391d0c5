package cn.velrimex.activity;

import android.widget.TextView;

/**
 * Caches a row's text views so a recycled row skips the lookups.
 */
public final class TrainNumberHolder {
    final TrainNumberActivity activity;
    public TextView titleView;
    public TextView stateView;
    public TextView timeView;
    public TextView seatView;
    public TextView priceView;

    public TrainNumberHolder(TrainNumberActivity a) {
        activity = a;
    }
}
