/*
 * Loads the stop list for one train number in the background. On the UI thread it fills the header
 * from the first and last stops, computes the journey duration and refreshes the stop list. An
 * empty result shows an error message instead.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

import cn.velrimex.model.TrainStop;
import cn.velrimex.util.DateUtils;

class LoadTrainNumberTask extends AsyncTask<String, Void, List> {
    final TrainNumberActivity activity;

    LoadTrainNumberTask(TrainNumberActivity activity) {
        this.activity = activity;
    }

    // 查询列车经停站列表
    @Override
    protected List doInBackground(String... args) {
        String trainNo = args[0];
        return activity.trainQueryService.query(trainNo);
    }

    @Override
    protected void onPostExecute(List stops) {
        // Assigned before any check, so the adapter always reads the latest query's result.
        activity.stations = stops;
        if (stops != null && stops.size() > 0) {
            TrainStop from = (TrainStop) stops.get(0);
            TrainStop to = (TrainStop) stops.get(stops.size() - 1);
            if (from != null && to != null) {
                // 显示内容
                activity.contentLayout.setVisibility(View.VISIBLE);
                activity.trainNameText.setText(from.getStationName());
                activity.trainTypeText.setText(from.getTrainType());
                activity.toNameText.setText(to.getStationName());
                activity.arrivalTimeText.setText(from.getLeaveTime());
                activity.leaveTimeText.setText(to.getArrivalTime());
                String fromTime = DateUtils.today() + " " + from.getLeaveTime();
                // A day number of 1 means arrival on the departure day, because days minus one is
                // added to today. For example, day 2 with an arrival time of 08:15 gives
                // tomorrow's date plus " 08:15". Both times are anchored to today, so only their
                // difference matters. A non-numeric day number throws here.
                Integer days = Integer.valueOf(to.getDayNumber());
                String toTime = DateUtils.addDays(DateUtils.today(), days - 1) + " " + to.getArrivalTime();
                activity.durationText.setText(DateUtils.durationBetween(fromTime, toTime));
                activity.distanceText.setText(to.getDistance());
            }
        } else {
            activity.errorText.setText("无该车次信息！");
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
        activity.adapter.notifyDataSetChanged();
        activity.progressDialog.cancel();
    }
}
