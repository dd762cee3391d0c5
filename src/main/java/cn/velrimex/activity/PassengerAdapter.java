/*
 * Builds the rows of PassengerActivity's list straight from activity.passengers. Changes show only
 * after that list is replaced or edited and the adapter is notified, as the load and delete tasks
 * do. Each row inflates layout_passenger_item once, keeps its views in a PassengerViewHolder, and
 * rebinds the name, id number and mobile number on every call.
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

import cn.velrimex.model.PassengerBean;

class PassengerAdapter extends BaseAdapter {
    final PassengerActivity activity;
    private LayoutInflater inflater;

    public PassengerAdapter(PassengerActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activity.passengers.size();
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
        PassengerBean passenger = (PassengerBean) activity.passengers.get(position);
        PassengerViewHolder holder;

        if (convertView == null) {
            holder = new PassengerViewHolder(this);
            convertView = inflater.inflate(R.layout.layout_passenger_item, null);
            holder.passengerNameView = (TextView) convertView.findViewById(R.id.passengerName);
            holder.passengerIdNoView = (TextView) convertView.findViewById(R.id.passengerIdNo);
            holder.mobileNoView = (TextView) convertView.findViewById(R.id.mobileNo);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);

            convertView.setTag(holder);
        } else {
            holder = (PassengerViewHolder) convertView.getTag();
        }

        holder.passengerNameView.setText(passenger.getPassengerName());
        holder.passengerIdNoView.setText(passenger.getPassengerIdNo());
        holder.mobileNoView.setText(passenger.getMobileNo());

        // The delete button is hidden first because a recycled row may carry another passenger's
        // visibility and listener. It is shown only when getIsUserSelf equals the literal compared
        // here. Its new listener captures this row's passenger, so the confirmation dialog and
        // DeletePassengerTask act on that passenger and not on whoever used the view before.
        holder.deleteButton.setVisibility(View.INVISIBLE);
        if ("".equals(passenger.getIsUserSelf())) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new DeletePassengerClickListener(this, passenger));
        }

        return convertView;
    }

}
