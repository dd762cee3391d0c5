/*
 * Starts a resign attempt for one order: it logs an analytics event, shows the order activity's
 * progress dialog and runs ResignTask for that order in the background. ResignTask closes the
 * dialog when it finishes.
 */
package cn.velrimex.activity;

import android.view.View;

import com.baidu.mobstat.StatService;

import cn.velrimex.model.OrderBean;

class ResignClickListener implements View.OnClickListener {
    final OrderAdapter adapter;
    private final OrderBean ticket;

    ResignClickListener(OrderAdapter adapter, OrderBean ticket) {
        this.adapter = adapter;
        this.ticket = ticket;
    }


    @Override
    public void onClick(View v) {
        StatService.onEvent(adapter.activity, "order", "btn_resign");
        adapter.activity.progressDialog.show();
        new ResignTask(adapter.activity).execute(new OrderBean[]{ticket});
    }
}
