/*
 * Handles the grab-ticket button on a sold-out seat row. It logs a stats event and opens
 * RefreshActivity with the train code, the date, both station names and codes, and the seat type
 * name. A user who is not logged in is sent to login instead, and the result screen finishes.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.session.SessionUtil;

class BuyClickListener implements View.OnClickListener {
    final TrainExpandableAdapter adapter;
    private final TrainInfo group;
    private final SeatAvailability child;

    BuyClickListener(TrainExpandableAdapter adapter, TrainInfo group, SeatAvailability child) {
        this.adapter = adapter;
        this.group = group;
        this.child = child;
    }

    @Override
    public void onClick(View view) {
        StatService.onEvent(adapter.activity, "result", "btn_refresh_buy");
        Intent buyIntent = new Intent(adapter.activity, RefreshActivity.class);
        buyIntent.putExtra("trainCode", group.getStationTrainCode());
        buyIntent.putExtra("trainDate", adapter.activity.travelDate);
        buyIntent.putExtra("fromName", group.getFromStationName());
        // Station names are read from the chosen train, while station codes are read from the
        // search stored on the activity.
        buyIntent.putExtra("fromCode", adapter.activity.fromStationCode);
        buyIntent.putExtra("toName", group.getToStationName());
        buyIntent.putExtra("toCode", adapter.activity.toStationCode);
        buyIntent.putExtra("seatType", child.getSeatType().getName());
        // 如果没有登录将跳转到登录页面
        if (!SessionUtil.isLoggedIn(adapter.activity)) {
            adapter.activity.showToast("没有登录将无法抢票！");
            // The login intent carries none of the refresh extras set above.
            buyIntent = new Intent(adapter.activity, LoginActivity.class);
            adapter.activity.finish();
        }
        adapter.activity.startActivity(buyIntent);
    }
}
