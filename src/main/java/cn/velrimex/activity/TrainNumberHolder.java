/*
 * Holds the sequence, stay time, station, leave time and arrival time views of one train stop row,
 * so a list adapter can reuse them.
 */
package cn.velrimex.activity;

import android.widget.TextView;

public final class TrainNumberHolder {
    final TrainNumberActivity activity;
    public TextView sequenceView;
    public TextView stayTimeView;
    public TextView stationView;
    public TextView leaveTimeView;
    public TextView arrivalTimeView;

    public TrainNumberHolder(TrainNumberActivity activity) {
        this.activity = activity;
    }
}
