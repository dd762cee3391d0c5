/*
 * Queries ticket agents in the background. Then, on the UI thread, it either keeps a non-empty
 * result and shows the map button or reports that no agents are nearby, and finally refreshes the
 * list and closes the dialog.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;
import android.view.View;

import com.velrimex.activity.R;

import java.util.List;

class LoadAgentsTask extends AsyncTask<String, Void, List> {
    final TicketAgentActivity activity;

    LoadAgentsTask(TicketAgentActivity activity) {
        this.activity = activity;
    }

    // 查询代售点网点信息
    @Override
    protected List doInBackground(String... args) {
        // Expects exactly five arguments in this order: province, city, keyword, longitude,
        // latitude.
        String province = args[0];
        String city = args[1];
        String keyword = args[2];
        String longitude = args[3];
        String latitude = args[4];
        return activity.ticketAgentService.queryAgents(province, city, keyword, longitude, latitude);
    }

    @Override
    protected void onPostExecute(List agents) {
        if (agents != null && agents.size() > 0) {
            activity.agents = agents;
            // 加载进入地图的按钮
            activity.titleRightImage.setVisibility(View.VISIBLE);
            activity.titleRightImage.setImageResource(R.drawable.e_icon_menu);
            activity.titleRightImage.setOnClickListener(new AgentMapClickListener(this));
        } else {
            activity.errorText.setText("附近没有代售点！");
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
        // A null or empty result leaves activity.agents unchanged, so the adapter redraws whatever
        // list it held before.
        activity.adapter.notifyDataSetChanged();
        activity.progressDialog.cancel();
    }
}
