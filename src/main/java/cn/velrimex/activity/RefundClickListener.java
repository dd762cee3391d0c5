/*
 * Records a refund analytics event, then opens RefundActivity with the order's sequence number as
 * the ticket_key extra. It finishes OrderActivity, so the refund screen takes the order list's
 * place in the back stack.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

class RefundClickListener implements View.OnClickListener {
    final OrderAdapter adapter;
    private final String ticketKey;

    RefundClickListener(OrderAdapter adapter, String ticketKey) {
        this.adapter = adapter;
        this.ticketKey = ticketKey;
    }


    @Override
    public void onClick(View v) {
        StatService.onEvent(adapter.activity, "order", "btn_refund");
        Intent intent = new Intent(adapter.activity, RefundActivity.class);
        intent.putExtra("ticket_key", ticketKey);
        adapter.activity.startActivity(intent);
        adapter.activity.finish();
    }
}
