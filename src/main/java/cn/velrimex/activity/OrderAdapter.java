/*
 * Builds the rows of the order list from activity.orders and decides, row by row, whether refund
 * and resign actions are offered. Rows use layout_order_item with an OrderViewHolder kept in the
 * view tag. Both buttons are hidden on every bind and shown again only when the order qualifies. A
 * refund button opens RefundActivity with the order's sequence number, and a resign button starts
 * ResignTask for the order.
 */
package cn.velrimex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velrimex.activity.R;

import cn.velrimex.model.OrderBean;
import cn.velrimex.util.StringUtils;

class OrderAdapter extends BaseAdapter {
    final OrderActivity activity;
    private LayoutInflater inflater;

    public OrderAdapter(OrderActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activity.orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderBean orderBean = (OrderBean) activity.orders.get(position);
        OrderViewHolder holder;

        if (convertView == null) {
            holder = new OrderViewHolder(this);
            convertView = inflater.inflate(R.layout.layout_order_item, null);
            holder.trainInfoView = (TextView) convertView.findViewById(R.id.trainInfo);
            holder.seatInfoView = (TextView) convertView.findViewById(R.id.seatInfo);
            holder.passengerInfoView = (TextView) convertView.findViewById(R.id.passengerInfo);
            holder.ticketInfoView = (TextView) convertView.findViewById(R.id.ticketInfo);
            holder.refundButton = (Button) convertView.findViewById(R.id.btn_refund);
            holder.resignButton = (Button) convertView.findViewById(R.id.btn_resign);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        holder.trainInfoView.setText(orderBean.getTrainInfo());
        holder.seatInfoView.setText(orderBean.getSeatInfo());
        holder.passengerInfoView.setText(orderBean.getPassengerInfo());
        holder.ticketInfoView.setText(orderBean.getTicketInfo());
        String sequenceNo = orderBean.getSequenceNo();

        // refund involved
        holder.refundButton.setVisibility(View.INVISIBLE);
        // Both buttons are reset on every call because a recycled row may still show the buttons
        // and listeners of the order it displayed before.
        holder.resignButton.setVisibility(View.INVISIBLE);
        // Refund needs a non-empty sequence number, which RefundClickListener passes on as the
        // ticket key. The ticket-info checks narrow further which orders qualify.
        if (StringUtils.isNotEmpty(sequenceNo) && (orderBean.getTicketInfo().contains("") || orderBean.getTicketInfo().contains(""))) {
            holder.refundButton.setVisibility(View.VISIBLE);
            holder.refundButton.setOnClickListener(new RefundClickListener(this, sequenceNo));

            // resign
            if (!orderBean.getTicketInfo().contains("") && activity.preferenceStore.getBooleanValue("isResign")) {
                // Resign is reached only inside the refund branch and only when the stored
                // isResign preference is true, so it never shows without the refund button.
                holder.resignButton.setVisibility(View.VISIBLE);
                holder.resignButton.setOnClickListener(new ResignClickListener(this, orderBean));
            }
        }

        return convertView;
    }
}
