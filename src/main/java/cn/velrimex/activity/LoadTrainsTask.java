/*
 * Searches trains with remaining tickets between two stations on a date in the background. On the
 * UI thread it then builds a fresh expandable adapter, expands the groups, closes the dialog and
 * checks a stored flag for an expired login.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListView;

import com.velrimex.activity.R;

import java.util.ArrayList;
import java.util.List;

import cn.velrimex.util.StringUtils;

class LoadTrainsTask extends AsyncTask<String, Void, List> {
    final ResultActivity activity;

    LoadTrainsTask(ResultActivity activity) {
        this.activity = activity;
    }

    // 查询车票
    @Override
    protected List doInBackground(String... args) {
        String fromCode = args[0];
        String toCode = args[1];
        String date = args[2];
        String trainClass = args[3];
        List trains;
        try {
            // Any exception becomes a null result, which onPostExecute treats the same as an empty
            // search.
            trains = activity.trainQueryService.queryLeftTickets(fromCode, toCode, date, trainClass, null);
        } catch (Exception e) {
            e.printStackTrace();
            trains = null;
        }
        return trains;
    }

    @Override
    protected void onPostExecute(List trains) {
        if (trains != null && trains.size() != 0) {
            activity.errorLayout.setVisibility(View.GONE);
        } else {
            // A null or empty result is replaced with an empty list, so the adapter below always
            // receives a list to size.
            trains = new ArrayList();
            activity.errorText.setText("无该车站信息！");
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
        // 加载结果列表
        activity.resultList = (ExpandableListView) activity.findViewById(R.id.expandable_list_view);
        activity.resultList.setAdapter(new TrainExpandableAdapter(activity,
                activity, trains));
        // 展开列表
        if (trains != null && trains.size() > 0) {
            // At most the first 50 groups are expanded; any later trains stay collapsed.
            for (int i = 0; i < trains.size() && i != 50; i++) {
                activity.resultList.expandGroup(i);
            }
        }
        // The list is built and the dialog closed before the is_expire flag is read, so an expired
        // session still shows results just before login opens.
        activity.progressDialog.cancel();
        // 判断登录状态是否过期
        if (StringUtils.isEqual(activity.preferenceStore.getStringValue("is_expire"), "true")) {
            activity.showToast("登录状态过期，请重新登录!");
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
