/*
 * Handles a location fix for the agent screen: shows its address if there is one, stops the
 * client, stores the coordinates on the activity and searches for nearby agents, or closes the
 * progress dialog when there are no coordinates.
 */
package cn.velrimex.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import cn.velrimex.util.StringUtils;

class AgentLocationListener implements BDLocationListener {
    final TicketAgentActivity activity;

    AgentLocationListener(TicketAgentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // A null fix is ignored entirely.
        if (bdLocation != null) {
            if (StringUtils.isNotEmpty(bdLocation.getAddrStr())) {
                activity.locationText.setText("当前位置：" + bdLocation.getAddrStr());
            }
            activity.locationClient.stop();
            // 获取定位的经纬度
            activity.longitude = bdLocation.getLongitude();
            activity.latitude = bdLocation.getLatitude();
            // 查询代售点信息
            if (activity.longitude != null && activity.latitude != null) {
                // The three empty strings fill the province, city and keyword slots of
                // LoadAgentsTask, so the query relies on the coordinates alone.
                new LoadAgentsTask(activity).execute("", "", "", String.valueOf(activity.longitude),
                        String.valueOf(activity.latitude));
            } else {
                activity.progressDialog.cancel();
            }
        }
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {
    }
}
