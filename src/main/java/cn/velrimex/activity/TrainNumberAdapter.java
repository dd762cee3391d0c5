/*
 * Shows one row per stop from the activity's stations list, filling the sequence, station,
 * arrival, departure and stop-time views. These views are held by a TrainNumberHolder, so recycled
 * rows skip the lookups.
 */
package cn.velrimex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrimex.activity.R;

import cn.velrimex.model.TrainStop;

class TrainNumberAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    final TrainNumberActivity activity;

    public TrainNumberAdapter(TrainNumberActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads activity.stations on each call; LoadTrainNumberTask assigns that field and then
        // calls notifyDataSetChanged.
        return activity.stations.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView reads row data straight from activity.stations by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TrainNumberHolder holder;
        // Only a fresh row inflates the layout and finds its five views; a recycled row brings its
        // holder in the tag.
        if (convertView == null) {
            holder = new TrainNumberHolder(activity);
            convertView = inflater.inflate(R.layout.layout_train_number_item, null);
            holder.sequenceView = (TextView) convertView.findViewById(R.id.tv_train_sequence);
            holder.stationView = (TextView) convertView.findViewById(R.id.tv_train_station);
            holder.arrivalTimeView = (TextView) convertView.findViewById(R.id.tv_arrival_time);
            holder.leaveTimeView = (TextView) convertView.findViewById(R.id.tv_leave_time);
            holder.stayTimeView = (TextView) convertView.findViewById(R.id.tv_stay_time);
            convertView.setTag(holder);
        } else {
            holder = (TrainNumberHolder) convertView.getTag();
        }

        TrainStop stop = (TrainStop) activity.stations.get(position);
        // All five views are overwritten on every bind, so a recycled row keeps no text from the
        // stop it showed before.
        holder.sequenceView.setText(stop.getSequence());
        holder.stationView.setText(stop.getStationName());
        holder.arrivalTimeView.setText(stop.getArrivalTime());
        holder.leaveTimeView.setText(stop.getLeaveTime());
        holder.stayTimeView.setText(stop.getStayTime());

        return convertView;
    }
}
