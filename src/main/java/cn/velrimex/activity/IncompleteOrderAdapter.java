/*
 * Supplies the rows of the incomplete-orders list, reading OrderBean entries straight from the
 * activity's orders list on each call. getCount and getView both index that live list, so the
 * activity must replace the list and call notifyDataSetChanged, as ShowIncompleteOrdersTask does.
 * Each row inflates layout_order_item once and keeps its four text views in an
 * IncompleteOrderViewHolder stored as the view tag.
 */
package cn.velrimex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrimex.activity.R;

import cn.velrimex.model.OrderBean;

class IncompleteOrderAdapter extends BaseAdapter {
    final OrderNotCompleteActivity activity;
    private LayoutInflater inflater;

    public IncompleteOrderAdapter(OrderNotCompleteActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The size is read live, so the count follows whichever list the activity holds right now.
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
        IncompleteOrderViewHolder holder;

        // A recycled view already carries its holder in the tag, so findViewById runs only once
        // per inflated row. The text is rebound on every call because a recycled row may be
        // showing a different order.
        if (convertView == null) {
            holder = new IncompleteOrderViewHolder(this);
            convertView = inflater.inflate(R.layout.layout_order_item, null);
            holder.trainInfoView = (TextView) convertView.findViewById(R.id.trainInfo);
            holder.seatInfoView = (TextView) convertView.findViewById(R.id.seatInfo);
            holder.passengerInfoView = (TextView) convertView.findViewById(R.id.passengerInfo);
            holder.ticketInfoView = (TextView) convertView.findViewById(R.id.ticketInfo);

            convertView.setTag(holder);
        } else {
            holder = (IncompleteOrderViewHolder) convertView.getTag();
        }

        holder.trainInfoView.setText(orderBean.getTrainInfo());
        holder.seatInfoView.setText(orderBean.getSeatInfo());
        holder.passengerInfoView.setText(orderBean.getPassengerInfo());
        holder.ticketInfoView.setText(orderBean.getTicketInfo());

        return convertView;
    }
}
