/*
 * Drives the repeated ticket search of RefreshActivity. run shows the status text and starts an
 * AsyncTask that queries with the train-type filter and the start time; checkTrains then inspects
 * the answer on the UI thread. The refreshing flag is checked at both ends, so clearing it stops
 * the loop even while a query is in flight. Each round without a hit increments refreshCount and
 * reposts this same runnable through the activity's handler after refreshIntervalMs.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import java.util.List;

import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;

/**
 * One round of the ticket search: queries off the UI thread, then shows the found dialog for the
 * first wanted train with a wanted seat left, or counts the try and posts itself again.
 */
class RefreshRunnable implements Runnable {
    final RefreshActivity activity;

    // Created before onCreate, so the views are only touched in run.
    RefreshRunnable(RefreshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.refreshing) {
            return;
        }
        activity.messageView.setText(activity.getStatusText());
        new AsyncTask<String, Void, List>() {
            @Override
            protected List doInBackground(String... params) {
                try {
                    return activity.trainQueryService.queryLeftTickets(activity.fromCode, activity.toCode,
                            activity.trainDate, params[0], params[1]);
                } catch (Exception e) {
                    AppLog.logErrorWithThrowable(activity.logTag, e.getMessage(), e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List trains) {
                checkTrains(trains);
            }
        }.execute(activity.getTrainTypeFilter(), activity.getStartTimeText());
    }

    void checkTrains(List trains) {
        if (!activity.refreshing) {
            return;
        }
        if (trains != null) {
            for (Object t : trains) {
                TrainInfo train = (TrainInfo) t;
                // Unless more trains is checked, only the train whose code equals
                // activity.trainCode is examined.
                if (!activity.moreTrainCheck.isChecked()
                        && !StringUtils.isEqual(train.getStationTrainCode(), activity.trainCode)) {
                    continue;
                }
                for (Object s : train.getSeats()) {
                    SeatAvailability avail = (SeatAvailability) s;
                    // A seat counts when its type is selected and its count text is not 无; the
                    // first hit returns without reposting, which ends the loop.
                    if (activity.isSeatSelected(avail) && !"无".equals(avail.describeSeatNo())) {
                        activity.showFoundDialog(train, avail);
                        return;
                    }
                }
            }
        }
        // Reached both for a null result and for a list without a hit.
        activity.refreshCount++;
        activity.handler.postDelayed(this, activity.refreshIntervalMs);
    }
}
