/*
 * Repeats the current train search using the activity's station codes, date and train class. The
 * progress dialog opens before the task starts, and LoadTrainsTask closes it when the search
 * finishes.
 */
package cn.velrimex.activity;

import android.view.View;

import com.baidu.mobstat.StatService;

/**
 * 刷新搜索
 */
class RefreshClickListener implements View.OnClickListener {
    final ResultActivity activity;

    RefreshClickListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.progressDialog.show();
        StatService.onEvent(activity, "result", "btn_refresh_date");
        new LoadTrainsTask(activity).execute(activity.fromStationCode, activity.toStationCode,
                activity.travelDate, activity.trainClass);
        activity.updateTitle(activity.travelDate);
    }
}
