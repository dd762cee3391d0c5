/*
 * Handles a tap on a bookable seat row. It chooses the change-confirm or purchase-confirm screen,
 * logs a matching stats event, and passes along the train, the seat and the travel date. A user
 * who is not logged in is sent to login instead, and the result screen finishes.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.session.SessionUtil;

class BookClickListener implements View.OnClickListener {
    final TrainExpandableAdapter adapter;
    private final TrainInfo group;
    private final SeatAvailability child;

    BookClickListener(TrainExpandableAdapter adapter, TrainInfo group, SeatAvailability child) {
        this.adapter = adapter;
        this.group = group;
        this.child = child;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, ConfirmActivity.class);
        // 如果是改签则进入改签确认页面，否则进入购买确认页面
        if (adapter.activity.isResign) {
            StatService.onEvent(adapter.activity, "result", "btn_resign");
            // The intent is replaced before any extras are added, so the change screen receives
            // the same three extras as the purchase screen.
            intent = new Intent(adapter.activity, ConfirmResignActivity.class);
        } else {
            StatService.onEvent(adapter.activity, "result", "btn_buy");
        }
        intent.putExtra("trainTicketBean", group);
        intent.putExtra("trainTicketSeatBean", child);
        intent.putExtra("trainDate", adapter.activity.travelDate);
        // 如果没有登录将跳转到登录页面
        if (!SessionUtil.isLoggedIn(adapter.activity)) {
            adapter.activity.showToast("没有登录将无法预定车票！");
            intent = new Intent(adapter.activity, LoginActivity.class);
            adapter.activity.finish();
        }
        adapter.activity.startActivity(intent);
    }
}
